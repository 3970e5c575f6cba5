package com.dalroza.zasovin.workout.controller.dialog;

import android.os.Bundle;

import com.afollestad.materialdialogs.MaterialDialog;

/**
 * Dialog-based class for displaying a license body.
 */
public class LicenseDialogFragment extends ThemedDialogFragment {
    /**
     * Body of the license to display.
     */
    private String mLicenseBody;

    /**
     * Extra for storing license body.
     */
    private static final String EXTRA_LICENSE_BODY = "LicenseDialog.extra_license_body";

    /**
     * OnSaveInstance state key for storing {@link #mLicenseBody}.
     */
    private static final String OUT_STATE_LICENSE_BODY = "LicenseDialog.out_state_license_body";

    /**
     * The body comes from the arguments on first creation and from the saved state afterwards.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Either create data from arguments or restore from bundle
        mLicenseBody = savedInstanceState == null
                ? getArguments().getString(EXTRA_LICENSE_BODY)
                : savedInstanceState.getString(OUT_STATE_LICENSE_BODY);
    }

    @Override
    protected void onPrepareBuilder(MaterialDialog.Builder builder) {
        // The dialog only sets content here; no title or buttons are added.
        builder.content(mLicenseBody);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Save license body
        outState.putString(OUT_STATE_LICENSE_BODY, mLicenseBody);
    }

    /**
     * Factory method for creating dialog instance of this class.
     * @param body license body to display
     * @return new dialog instance of this class
     */
    public static LicenseDialogFragment newInstance(String body) {
        // The body is kept in the arguments so the dialog can be rebuilt when recreated.
        Bundle args = new Bundle();
        args.putString(EXTRA_LICENSE_BODY, body);
        LicenseDialogFragment dialog = new LicenseDialogFragment();
        dialog.setArguments(args);
        return dialog;
    }
}
