/*
 * Edits a CustomExercise in a form and returns it to the host activity. The exercise and its
 * position arrive as arguments or, after recreation, from the saved state. onCreateView fills the
 * fields from the exercise and tags each validated field with its error messages. Text watchers
 * clear a field's error as the user types, and they are attached only between onStart and onStop.
 * The toolbar's confirm item validates the fields, copies the texts back into the exercise and
 * finishes the activity, returning the exercise and its position.
 */
package com.dalroza.zasovin.workout.controller.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.dalroza.zasovin.workout.R;
import com.dalroza.zasovin.workout.model.exercise.CustomExercise;

import java.util.HashMap;

public class ExerciseSettingsFragment extends Fragment
{
    
    public static final String EXTRA_EXERCISE = "com.dalroza.zasovin.workout.exercise";
    
    public static final String EXTRA_EXERCISE_POS = "com.dalroza.zasovin.workout.exercise_pos";
    
    private static final String OUT_STATE_EXERCISE = "com.dalroza.zasovin.workout.out_state_ex";
    
    private static final String OUT_STATE_EXERCISE_POS = "com.dalroza.zasovin.workout.out_state_ex_pos";
    
    /**
     * Changed in place by composeExerciseObject and sent back whole in finish.
     */
    private CustomExercise mExercise;
    
    /**
     * Passed through unchanged so the caller can tell which exercise the result belongs to.
     */
    private int mTempExercisePosition;
    
    private TextInputLayout mNameField;
    
    private TextInputLayout mDescriptionField;
    
    private TextInputLayout mTouchesField;
    
    private TextInputLayout mBetweenField;
    
    private TextInputLayout mAfterField;
    
    /**
     * Holds the four validated fields and their watchers; the description field is not in it, so
     * it is never validated and has no watcher. Keeping the watcher instances lets
     * removeTextChangedListeners remove the same objects that were added.
     */
    private HashMap<TextInputLayout, TextWatcher> mInputFields = new HashMap<TextInputLayout, TextWatcher>(
            4);
    
    private class InputFieldWatcher implements TextWatcher
    {
        
        TextInputLayout mInputField;
        
        InputFieldWatcher(TextInputLayout inputField)
        {
            mInputField = inputField;
        }
        
        @Override
        public void beforeTextChanged(CharSequence input, int start, int count, int after)
        {
            
        }
        
        @Override
        public void onTextChanged(CharSequence input, int start, int before, int count)
        {
            // on new input
            if (before == 0) {
                // before == 0 means no existing characters were replaced; e.g. typing one letter
                // gives before 0 and count 1 and clears the error, while a backspace gives before
                // 1 and leaves it shown.
                mInputField.setError(null);
            }
        }
        
        @Override
        public void afterTextChanged(Editable editable)
        {
            
        }
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        
        // Needed so onCreateOptionsMenu is called and the confirm item appears.
        setHasOptionsMenu(true);
        
        // Saved state takes precedence over the arguments, so the values kept by
        // onSaveInstanceState survive recreation.
        if (savedInstanceState != null) {
            mExercise = savedInstanceState.getParcelable(OUT_STATE_EXERCISE);
            mTempExercisePosition = savedInstanceState.getInt(OUT_STATE_EXERCISE_POS);
        } else {
            mExercise = getArguments().getParcelable(EXTRA_EXERCISE);
            mTempExercisePosition = getArguments().getInt(EXTRA_EXERCISE_POS);
        }
    }
    
    @Override
    public void onStart()
    {
        
        super.onStart();
        
        // Attached here rather than in onCreateView, so filling the fields with the exercise's
        // values there triggers no watcher.
        addTextChangedListeners();
    }
    
    @Override
    public void onStop()
    {
        
        super.onStop();
        
        removeTextChangedListeners();
    }
    
    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        
        outState.putParcelable(OUT_STATE_EXERCISE, mExercise);
        outState.putInt(OUT_STATE_EXERCISE_POS, mTempExercisePosition);
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View v = inflater.inflate(R.layout.exercise_settings_fragment, container, false);
        
        // The fragment's own toolbar becomes the activity's action bar, so the options menu
        // created below appears on it.
        Toolbar actionToolbar = (Toolbar) v.findViewById(R.id.actionToolbar);
        actionToolbar.setTitle(R.string.exercise);
        ((AppCompatActivity) getActivity()).setSupportActionBar(actionToolbar);
        
        mNameField = (TextInputLayout) v.findViewById(R.id.exerciseNameField);
        mNameField.setErrorEnabled(true);
        // Error messages live in view tags that verifyField looks up, so validation needs no code
        // specific to each field.
        mNameField.setTag(R.id.tag_key_empty_input_error_msg, getString(R.string.enter_exercise_name));
        mInputFields.put(mNameField, new InputFieldWatcher(mNameField));
        
        mTouchesField = (TextInputLayout) v.findViewById(R.id.exerciseTouchesField);
        mTouchesField.setErrorEnabled(true);
        // Marks the text "0" as illegal for the approaches count; verifyField compares strings, so
        // only that exact text is rejected.
        mTouchesField.setTag(R.id.tag_key_input_exception, String.valueOf(0));
        mTouchesField
                .setTag(R.id.tag_key_empty_input_error_msg, getString(R.string.enter_value));
        mTouchesField.setTag(R.id.tag_key_illegal_input_error_msg,
                getString(R.string.enter_valid_touches));
        mInputFields.put(mTouchesField, new InputFieldWatcher(mTouchesField));
        
        mBetweenField = (TextInputLayout) v.findViewById(R.id.exerciseBetweenField);
        mBetweenField.setErrorEnabled(true);
        mBetweenField.setTag(R.id.tag_key_empty_input_error_msg, getString(R.string.enter_value));
        mInputFields.put(mBetweenField, new InputFieldWatcher(mBetweenField));
        
        mAfterField = (TextInputLayout) v.findViewById(R.id.exerciseAfterField);
        mAfterField.setErrorEnabled(true);
        mAfterField.setTag(R.id.tag_key_empty_input_error_msg, getString(R.string.enter_value));
        mInputFields.put(mAfterField, new InputFieldWatcher(mAfterField));
        
        mDescriptionField = (TextInputLayout) v.findViewById(R.id.exerciseDescriptionField);
        
        mNameField.getEditText().setText(mExercise.getName());
        mDescriptionField.getEditText().setText(mExercise.getDescription());
        
        // Numbers are shown as decimal text, which composeExerciseObject parses back with
        // Integer.parseInt.
        mTouchesField.getEditText().setText(String.valueOf(mExercise.getApproaches()));
        mBetweenField.getEditText().setText(String.valueOf(mExercise.getBetween()));
        mAfterField.getEditText().setText(String.valueOf(mExercise.getAfter()));
        
        return v;
    }
    
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
    {
        super.onCreateOptionsMenu(menu, inflater);
        
        inflater.inflate(R.menu.workout_settings_menu, menu);
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        boolean result;
        
        switch (item.getItemId()) {
            case R.id.workout_settings_menu_ok:
                // A failed check returns false without finishing, so the form stays open with an
                // error on the failing field.
                if (!verifyInput()) {
                    result = false;
                } else {
                    composeExerciseObject();
                    finish(Activity.RESULT_OK);
                    result = true;
                }
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        
        return result;
    }
    
    /**
     * Runs only after verifyInput has rejected empty text in the three numeric fields.
     */
    private void composeExerciseObject()
    {
        mExercise.setName(mNameField.getEditText().getText().toString());
        mExercise.setDescription(mDescriptionField.getEditText().getText().toString());
        
        String input = mTouchesField.getEditText().getText().toString();
        mExercise.setApproaches(Integer.parseInt(input));
        
        input = mBetweenField.getEditText().getText().toString();
        mExercise.setBetween(Integer.parseInt(input));
        
        input = mAfterField.getEditText().getText().toString();
        mExercise.setAfter(Integer.parseInt(input));
    }
    
    private void addTextChangedListeners()
    {
        // Uses the same map keys and watcher objects that removal in onStop uses, so every watcher
        // added here can be removed there.
        for (TextInputLayout inputField : mInputFields.keySet()) {
            inputField.getEditText().addTextChangedListener(mInputFields.get(inputField));
        }
    }
    
    private void removeTextChangedListeners()
    {
        for (TextInputLayout inputField : mInputFields.keySet()) {
            inputField.getEditText().removeTextChangedListener(mInputFields.get(inputField));
        }
    }
    
    private boolean verifyInput()
    {
        // Stops at the first failing field, so one tap on confirm marks at most one field; HashMap
        // iteration order decides which field is checked first.
        for (TextInputLayout inputField : mInputFields.keySet()) {
            if (!verifyField(inputField)) {
                return false;
            }
        }
        
        return true;
    }
    
    private boolean verifyField(TextInputLayout inputField)
    {
        String input = inputField.getEditText().getText().toString();
        
        // Empty input always fails and shows the field's empty-input message.
        if (input.isEmpty()) {
            String errorMsg = (String) inputField.getTag(R.id.tag_key_empty_input_error_msg);
            inputField.setError(errorMsg);
            return false;
        }
        
        String exception = (String) inputField.getTag(R.id.tag_key_input_exception);
        // A field without an exception tag skips this check; a matching field fails even when it
        // has no illegal-input message to show.
        if (exception != null && input.equals(exception)) {
            String errorMsg = (String) inputField.getTag(R.id.tag_key_illegal_input_error_msg);
            if (errorMsg != null) {
                inputField.setError(errorMsg);
            }
            return false;
        }
        
        return true;
    }
    
    private void finish(int resultCode)
    {
        Activity activity = getActivity();
        
        Intent intent = null;
        // Only RESULT_OK carries data; any other code finishes with a null Intent.
        if (resultCode == Activity.RESULT_OK) {
            intent = new Intent();
            intent.putExtra(EXTRA_EXERCISE, mExercise);
            intent.putExtra(EXTRA_EXERCISE_POS, mTempExercisePosition);
        }
        
        activity.setResult(resultCode, intent);
        
        // Ends the host activity itself, not just this fragment.
        activity.finish();
    }
    
    /**
     * tempPosition comes back unchanged in the result under EXTRA_EXERCISE_POS.
     */
    public static ExerciseSettingsFragment newInstance(CustomExercise exercise, int tempPosition)
    {
        
        Bundle args = new Bundle();
        args.putParcelable(EXTRA_EXERCISE, exercise);
        args.putInt(EXTRA_EXERCISE_POS, tempPosition);
        
        ExerciseSettingsFragment fragment = new ExerciseSettingsFragment();
        fragment.setArguments(args);
        
        return fragment;
    }
}
