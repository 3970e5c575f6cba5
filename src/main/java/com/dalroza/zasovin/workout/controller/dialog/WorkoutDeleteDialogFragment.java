/*
 * Asks the user to confirm deleting a workout and reports the answer to the target fragment.
 * onPrepareBuilder fills the themed builder with a title, a message and two buttons. The button
 * callback forwards RESULT_OK or RESULT_CANCELED through sendResult under
 * WorkoutListFragment.REQUEST_DELETE_WORKOUT.
 */
package com.dalroza.zasovin.workout.controller.dialog;

import android.app.Activity;
import android.support.v4.app.Fragment;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.MaterialDialog.Builder;
import com.afollestad.materialdialogs.MaterialDialog.ButtonCallback;
import com.dalroza.zasovin.workout.R;
import com.dalroza.zasovin.workout.controller.fragment.WorkoutListFragment;

public class WorkoutDeleteDialogFragment extends ThemedDialogFragment
{
    
    @Override
    protected void onPrepareBuilder(Builder builder)
    {
        
        builder.title(R.string.delete)
                .content(R.string.delete_this_workout)
                .positiveText(R.string.delete)
                .negativeText(R.string.cancel_button)
                .callback(new ButtonCallback() {
                    
                    @Override
                    public void onPositive(MaterialDialog dialog)
                    {
                        super.onPositive(dialog);
                        
                        // The qualified call reaches the fragment's private sendResult from inside
                        // the anonymous callback.
                        WorkoutDeleteDialogFragment.this.sendResult(Activity.RESULT_OK);
                    }
                    
                    @Override
                    public void onNegative(MaterialDialog dialog)
                    {
                        super.onNegative(dialog);
                        
                        WorkoutDeleteDialogFragment.this.sendResult(Activity.RESULT_CANCELED);
                    }
                });
        
    }
    
    /**
     * Needs no arguments; the caller sets the target fragment that receives the answer.
     */
    public static WorkoutDeleteDialogFragment newInstance()
    {
        
        return new WorkoutDeleteDialogFragment();
    }
    
    private void sendResult(int resultCode)
    {
        
        Fragment fragment = getTargetFragment();
        if (fragment != null) {
            // Called directly on the target fragment with no data Intent, since the result code
            // alone carries the answer; with no target set, nothing is sent.
            fragment.onActivityResult(WorkoutListFragment.REQUEST_DELETE_WORKOUT, resultCode, null);
        }
    }
    
}
