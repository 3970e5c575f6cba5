/*
 * Lets the user pick a week of a stored program and reports the choice to the target fragment. The
 * program id arrives in the arguments, is kept across recreation in the saved state, and is used
 * in onCreate to load the program from the database. The week count becomes the list of labels,
 * and the program's current week becomes the row that starts checked. The positive and negative
 * buttons send the result under ProgramListFragment.REQUEST_CHOOSE_WEEK.
 */
package com.dalroza.zasovin.workout.controller.dialog;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.dalroza.zasovin.workout.R;
import com.dalroza.zasovin.workout.controller.fragment.ProgramListFragment;
import com.dalroza.zasovin.workout.model.workout.ProgramWorkout;
import com.dalroza.zasovin.workout.orm.DataBaseHelperFactory;
import com.dalroza.zasovin.workout.orm.dao.ProgramWorkoutDao;

import java.sql.SQLException;

public class WeekChoiceDialogFragment extends SingleChoiceDialogFragment
{
    
    private static final String EXTRA_PROGRAM_ID = "ChooseWeekDialog.EXTRA_PROGRAM_ID";
    
    private static final String OUT_STATE_PROGRAM_ID = "ChooseWeekDialog.OUT_STATE_PROGRAM_ID";
    
    private ProgramWorkout mProgram;
    
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        
        super.onCreate(savedInstanceState);
        
        long id;
        // Arguments hold the id on first creation; after recreation, the id written by
        // onSaveInstanceState is used instead.
        if (savedInstanceState == null) {
            id = getArguments().getLong(EXTRA_PROGRAM_ID);
        } else {
            id = savedInstanceState.getLong(OUT_STATE_PROGRAM_ID);
        }
        
        try {
            ProgramWorkoutDao dao = DataBaseHelperFactory.getHelper(getActivity()).getProgramDao();
            mProgram = dao.queryForId(id);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }
    
    @Override
    protected void onPositiveButtonClicked()
    {
        
        sendResult(Activity.RESULT_OK);
    }
    
    @Override
    protected void onNegativeButtonClicked()
    {
        
        sendResult(Activity.RESULT_CANCELED);
    }
    
    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        // Only the id is saved, so the program is read from the database again on recreation.
        outState.putLong(OUT_STATE_PROGRAM_ID, mProgram.getId());
    }
    
    @Override
    protected int getStartCheckedPosition()
    {
        
        // Used as a zero-based row index, matching getData, where row i shows week i + 1.
        return mProgram.getCurrentWeek();
    }
    
    @Override
    protected String[] getData()
    {
        
        String weekRes = getResources().getString(R.string.week);
        // One label per week, numbered from 1; e.g. a week count of 3 gives the week string
        // followed by 1, 2 and 3.
        String[] weeks = new String[mProgram.getWeekCount()];
        for (int i = 0; i < weeks.length; i++) {
            String week = weekRes + " " + String.valueOf(i + 1);
            weeks[i] = week;
        }
        
        return weeks;
    }
    
    @Override
    protected int getTitleRes()
    {
        
        return R.string.choose_week;
    }
    
    private void sendResult(int resultCode)
    {
        
        Fragment fragment = getTargetFragment();
        // With no target fragment set, the result is dropped.
        if (fragment != null) {
            Intent data = null;
            if (resultCode == Activity.RESULT_OK) {
                data = new Intent();
                // Sends the zero-based checked row, which is AbsListView.INVALID_POSITION if
                // nothing is checked; a cancel carries no Intent.
                data.putExtra("ProgramListFragment.EXTRA_WEEK", getCheckedItemPosition());
            }
            // The result goes straight to the target fragment's onActivityResult.
            fragment.onActivityResult(ProgramListFragment.REQUEST_CHOOSE_WEEK, resultCode,
                    data);
        }
    }
    
    public static WeekChoiceDialogFragment newInstance(long id)
    {
        
        Bundle args = new Bundle();
        args.putLong(EXTRA_PROGRAM_ID, id);
        
        WeekChoiceDialogFragment dialog = new WeekChoiceDialogFragment();
        dialog.setArguments(args);
        
        return dialog;
    }
}
