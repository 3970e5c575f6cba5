package com.dalroza.zasovin.workout.controller.dialog;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.dalroza.zasovin.workout.R;
import com.dalroza.zasovin.workout.controller.fragment.ProgramListFragment;
import com.dalroza.zasovin.workout.model.workout.ProgramWorkout;
import com.dalroza.zasovin.workout.orm.DataBaseHelperFactory;

import java.sql.SQLException;

/**
 * Dialog-based class for identifying number of repeats user can perform.
 * Then it identifies a level that seems to fit user.
 */
public class LevelIdentificationDialogFragment extends ThemedDialogFragment{
    /**
     * Extra for storing number of repeats.
     */
    public static final String EXTRA_REPEATS = "DefineLevelDialog.extra_repeats";
    /**
     * Extra for storing id of the program to retrieve data from.
     */
    public static final String EXTRA_PROGRAM_ID = "DefineLevelDialog.extra_program_id";
    /**
     * Number that represents an illegal input occurrence.
     */
    private static final int ILLEGAL_CONTENT_ERROR_CODE = -1;
    /**
     * Number that represents an empty input occurrence.
     */
    private static final int EMPTY_CONTENT_ERROR_CODE = -2;
    /**
     * OSIS key for id of the specified program.
     */
    private static final String OUT_STATE_PROGRAM_ID = "DefineLevelDialog.out_state_program_id"  ;
    /**
     * OSIS key for level value String.
     */
    private static final String OUT_STATE_LEVEL_VALUE = "DefineLevelDialog.out_state_level_value";

    /**
     * Reference to {@link ProgramWorkout} instance retrieved by
     * {@link #EXTRA_PROGRAM_ID} argument.
     */
    private ProgramWorkout mProgram;

    /**
     * This field is taken from mField in createDialogView, and the watcher is attached to it only
     * while the fragment is resumed.
     */
    private EditText mRepeatsEditText;
    /**
     * Currently calculated level String.
     */
    private String mLevelString;
    /**
     * Associates with {@link #mLevelString}.
     */
    private TextView mLevelTextView;
    /**
     * Container for {@link #mRepeatsEditText}.
     */
    private TextInputLayout mField;
    /**
     * Listener for the {@link #mRepeatsEditText}.
     */
    private TextWatcher mRepeatsFieldWatcher;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        long id;
        // Retrieve id of the program
        if (savedInstanceState == null) {
            id = getArguments().getLong(EXTRA_PROGRAM_ID);
        } else {
            id = savedInstanceState.getLong(OUT_STATE_PROGRAM_ID);
        }
        // Find program by previously retrieved id
        try {
            // The program is looked up again on every creation. The level text is one-based, so a
            // stored level 0 shows as "1". After recreation, the last computed string is restored
            // rather than recomputed.
            mProgram = DataBaseHelperFactory.getHelper(getActivity()).getProgramDao()
                    .queryForId(id);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        // Calculate level
        mLevelString = savedInstanceState == null
            ? String.valueOf(mProgram.getLevel() + 1)
            : savedInstanceState.getString(OUT_STATE_LEVEL_VALUE);
    }

    @Override
    protected void onPrepareBuilder(MaterialDialog.Builder builder) {
        // Build dialog with positive and negative buttons
        builder.title(R.string.define_level)
                .customView(createDialogView(), true)
                .positiveText(R.string.ok)
                .negativeText(R.string.cancel_button);
    }
    /**
     * Disable dismiss action.
     */
    @Override
    protected void onPrepareDialog(final MaterialDialog dialog) {
        super.onPrepareDialog(dialog);
        // The positive button's click handling is replaced once the dialog is shown. A click
        // dismisses the dialog only when the input parses; errors keep it open with a field
        // message.
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                View positiveButton = dialog.getActionButton(DialogAction.POSITIVE);
                positiveButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        String input = mRepeatsEditText.getText().toString();
                        // Validate number
                        int repeats = parseInputString(input);
                        // Dismiss dialog, if number is corrent
                        switch (repeats) {
                            // Only -2 and -1 are treated as errors. Typing "-1" counts as illegal
                            // and "-2" as empty, while any other number, including 0 or -5, is
                            // sent as repeats.
                            case EMPTY_CONTENT_ERROR_CODE:
                                mField.setError(getString(R.string.enter_value));
                                break;
                            case ILLEGAL_CONTENT_ERROR_CODE:
                                mField.setError(getString(R.string.illegal_value));
                                break;
                            default:
                                sendResult(repeats);
                                dialog.dismiss();
                        }
                    }
                });
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // The watcher is made once, added on each resume and removed on each pause, so it is never
        // attached twice.
        if (mRepeatsFieldWatcher == null) {
            mRepeatsFieldWatcher = new RepeatsFieldWatcher();
        }
        mRepeatsEditText.addTextChangedListener(mRepeatsFieldWatcher);
    }

    @Override
    public void onPause() {
        super.onPause();
        mRepeatsEditText.removeTextChangedListener(mRepeatsFieldWatcher);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The program id and the current level text are both saved so they survive recreation.
        outState.putLong(OUT_STATE_PROGRAM_ID, mProgram.getId());
        outState.putString(OUT_STATE_LEVEL_VALUE, mLevelString);
    }
    /**
     * Builds custom view for the dialog.
     * @return View for the dialog
     */
    private View createDialogView() {
        View v = LayoutInflater.from(getActivity()).inflate(R.layout.define_level_dialog_view, null, false);
        // Set up message
        TextView messageTextView = (TextView) v.findViewById(R.id.messageTextView);
        messageTextView.setText(mProgram.getDefineLevelMessage());
        // Set up field
        mField = (TextInputLayout) v.findViewById(R.id.repeatsField);
        // Error display is enabled up front so that later setError calls can show a message.
        mField.setErrorEnabled(true);
        mRepeatsEditText = mField.getEditText();
        // Show level
        mLevelTextView = (TextView) v.findViewById(R.id.levelTextView);
        // A leading space is added to the level text here and in updateLevelTextView.
        mLevelTextView.setText(" " + mLevelString);
        return v;
    }
    /**
     * Sends result to target fragment.
     * @param repeats number of repeats to pass to target
     */
    private void sendResult(int repeats) {
        Fragment target = getTargetFragment();
        if (target != null) {
            Intent data = new Intent();
            // Place repeats here
            data.putExtra(EXTRA_REPEATS, repeats);
            // REQUEST_DEFINE_LEVEL carries the repeats extra; only parsed input reaches this point.
            target.onActivityResult(ProgramListFragment.REQUEST_DEFINE_LEVEL, Activity.RESULT_OK, data);
        }
    }
    /**
     * Tries to retrieve one from <code>text</code>.
     * @param text text String to parse
     * @return parsed integer number or some special code if an error occurs
     */
    private int parseInputString(String text) {
        int repeats;
        // An empty string maps to -2. Text that does not parse, including values beyond int range
        // such as "99999999999", maps to -1. "12" gives 12.
        if (text.isEmpty()) {
            // No input
            repeats = EMPTY_CONTENT_ERROR_CODE;
        } else {
            // Input is not empty
            try {
                repeats = Integer.parseInt(text);
            } catch (NumberFormatException nfe) {
                // Illegal input
                nfe.printStackTrace();
                repeats = ILLEGAL_CONTENT_ERROR_CODE;
            }
        }
        return repeats;
    }
    /**
     * Parses integer from <code>text</code> and updates level.
     * @param text String that may be parsed into a number
     */
    private void updateLevelTextView(String text) {
        int repeats = parseInputString(text);
        // Empty or invalid input leaves the previous level on screen; a valid count shows
        // calculateLevel's result plus one.
        if (repeats != ILLEGAL_CONTENT_ERROR_CODE &&
                repeats != EMPTY_CONTENT_ERROR_CODE) {
            mLevelString = String.valueOf(mProgram.calculateLevel(repeats) + 1);
            mLevelTextView.setText(" " + mLevelString);
        }
    }

    /**
     * Factory method that is called for dialog instance creation.
     * @param id id of the program to pick up data from
     * @return new dialog instance of this class
     */
    public static LevelIdentificationDialogFragment newInstance(long id) {
        // The id is kept in the arguments so it is available again when the fragment is recreated.
        Bundle args = new Bundle();
        args.putLong(EXTRA_PROGRAM_ID, id);
        LevelIdentificationDialogFragment dialog = new LevelIdentificationDialogFragment();
        dialog.setArguments(args);
        return dialog;
    }

    /**
     * Listener for dialogs field.
     */
    private class RepeatsFieldWatcher implements TextWatcher{
        /**
         * Any edit clears the field error before the level is recomputed.
         */
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            // Clear error
            mField.setError(null);
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Update level String
            updateLevelTextView(s.toString());
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Empty body
        }
    }

}
