package com.dalroza.zasovin.workout.controller.dialog;

import android.app.Activity;
import android.support.v4.app.Fragment;

import com.afollestad.materialdialogs.MaterialDialog;
import com.dalroza.zasovin.workout.R;
import com.dalroza.zasovin.workout.controller.fragment.HistoryFragment;

/**
 * Dialog-based class for asking user whether to really clear
 * a program history.
 */
public class ClearHistoryDialogFragment extends ThemedDialogFragment {
    /**
     * Only the positive button reports back; cancelling sends nothing to the target.
     */
    @Override
    protected void onPrepareBuilder(MaterialDialog.Builder builder) {
        // Ask question
        builder.title(R.string.history_clearing)
                .content(R.string.history_clearing_question)
                .positiveText(R.string.clear)
                .negativeText(R.string.cancel_button)
                .callback(new MaterialDialog.ButtonCallback(){
                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        super.onPositive(dialog);
                        // Send result
                        Fragment fragment = getTargetFragment();
                        // Without a target fragment, the confirmation is dropped.
                        if (fragment != null) {
                            // The target receives only REQUEST_CLEAR and RESULT_OK, with null
                            // data.
                            fragment.onActivityResult(HistoryFragment.REQUEST_CLEAR, Activity.RESULT_OK, null);
                        }
                    }
                });
    }

    /**
     * Factory method that is called for dialog instance creation.
     * @return new dialog instance of this class
     */
    public static ClearHistoryDialogFragment newInstance() {
        return new ClearHistoryDialogFragment();
    }
}
