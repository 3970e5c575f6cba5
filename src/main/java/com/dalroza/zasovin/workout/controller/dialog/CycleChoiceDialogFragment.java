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

/**
 * Dialog-based class for asking user to choose cycle. The number of cycles
 * will be retrieved from {@link ProgramWorkout}.
 * The result may be handled via target fragment. It will have
 * 'ProgramListFragment.EXTRA_WEEK' extra integer representing
 * the number of week chosen.
 */
public class CycleChoiceDialogFragment extends SingleChoiceDialogFragment {
    /**
     * Extra for storing id of the {@link ProgramWorkout} instance.
     * Dialog picks up cycle data from this instance.
     */
    public static final String EXTRA_PROGRAM_ID = "CycleChoiceDialog.EXTRA_PROGRAM_ID";

    /**
     * OnSaveInstance state key for storing {@link #EXTRA_PROGRAM_ID}.
     */
    private static final String OUT_STATE_PROGRAM_ID = "CycleChoiceDialog.OUT_STATE_PROGRAM_ID";
    /**
     * Reference to the instance of the {@link ProgramWorkout} for reading data.
     */
    private ProgramWorkout mProgram;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        long id;
        // Either create data from argument or restore from bundle
        if (savedInstanceState == null) {
            id = getArguments().getLong(EXTRA_PROGRAM_ID);
        } else {
            id = savedInstanceState.getLong(OUT_STATE_PROGRAM_ID);
        }
        // Query an instance of requested ProgramWorkout
        try {
            ProgramWorkoutDao dao = DataBaseHelperFactory.getHelper(getActivity()).getProgramDao();
            mProgram = dao.queryForId(id);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Only the id is saved; onCreate queries the program again after recreation.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Save id of ProgramWorkout
        outState.putLong(OUT_STATE_PROGRAM_ID, mProgram.getId());
    }

    @Override
    protected int getStartCheckedPosition() {
        // The program level is used directly as the zero-based position of the pre-checked cycle.
        return mProgram.getLevel();
    }

    @Override
    protected String[] getData() {
        // Generate titled cycles
        String cycle = getString(R.string.cycle);
        // There is one item per cycle, numbered from 1: three cycles give "<cycle> 1", "<cycle> 2"
        // and "<cycle> 3".
        String[] cycles = new String[mProgram.getProgramSpec().getCyclesCount()];
        for (int i = 0; i < cycles.length; i++) {
            String item = cycle + " " + String.valueOf(i + 1);
            cycles[i] = item;
        }
        return cycles;
    }

    @Override
    protected void onPositiveButtonClicked() {
        sendResult(Activity.RESULT_OK);
    }

    @Override
    protected void onNegativeButtonClicked() {
        sendResult(Activity.RESULT_CANCELED);
    }

    /**
     * Sends result to target fragment.
     * @param resultCode resultCode that will be passed to target
     */
    private void sendResult(int resultCode) {
        Fragment fragment = getTargetFragment();
        if (fragment != null) {
            Intent data = null;
            if (resultCode == Activity.RESULT_OK) {
                data = new Intent();
                // The checked position is zero-based, so picking "<cycle> 1" sends week 0.
                data.putExtra("ProgramListFragment.EXTRA_WEEK", getCheckedItemPosition());
            }
            // REQUEST_CHOOSE_CYCLE is sent to the target; cancelling sends null data.
            fragment.onActivityResult(ProgramListFragment.REQUEST_CHOOSE_CYCLE, resultCode, data);
        }
    }

    @Override
    protected int getTitleRes() {
        return R.string.choose_cycle;
    }

    /**
     * Factory method for creating dialog instance of this class.
     * @param id id of the ProgramWorkout instance to pick up data from
     * @return new dialog instance of this class
     */
    public static CycleChoiceDialogFragment newInstance(long id){
        // The id is kept in the arguments so it is available again when the fragment is recreated.
        Bundle args = new Bundle();
        args.putLong(EXTRA_PROGRAM_ID, id);
        CycleChoiceDialogFragment dialog = new CycleChoiceDialogFragment();
        dialog.setArguments(args);
        return dialog;
    }
}
