/*
 * Shows one training program's name and recommendation and lets the user toggle which weekdays it
 * is scheduled on. The program id comes from saved state when there is any, otherwise from the
 * arguments set by newInstance. The program is loaded in onCreate, before onCreateView reads it.
 * Seven day buttons are tagged with the matching Calendar day constant, and buttons for days
 * already in the program's schedule start selected. Each click flips a button's selection and adds
 * or removes a Schedule for that day on mProgram.
 */
package com.dalroza.zasovin.workout.controller.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.dalroza.zasovin.workout.R;
import com.dalroza.zasovin.workout.controller.top.DaoEnabledFragment;
import com.dalroza.zasovin.workout.model.Schedule;
import com.dalroza.zasovin.workout.model.workout.ProgramWorkout;

import java.sql.SQLException;
import java.util.Calendar;

public class ProgramSettingsFragment extends DaoEnabledFragment {

    public static final String EXTRA_PROGRAM_ID = "ProgramSettingsFragment.EXTRA_PROGRAM_ID";
    private static final String OUT_STATE_PROGRAM_ID = "ProgramSettingsFragment.OUT_STATE_PROGRAM_ID";

    private ProgramWorkout mProgram;
    private long mProgramId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            // A saved id takes priority over the arguments, so recreation reloads the same
            // program.
            mProgramId = savedInstanceState.getLong(OUT_STATE_PROGRAM_ID);
        }
        else {
            mProgramId = getArguments().getLong(EXTRA_PROGRAM_ID);
        }
        try {
            // The query runs synchronously here, so mProgram is already set when onCreateView
            // runs.
            mProgram = getProgramWorkoutDao().queryForId(mProgramId);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putLong(OUT_STATE_PROGRAM_ID, mProgramId);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.program_settings_fragment, container, false);

        Toolbar actionToolbar = (Toolbar) v.findViewById(R.id.actionToolbar);
        // The toolbar becomes the activity's action bar, and the cast on the next line requires
        // the host to be an AppCompatActivity.
        actionToolbar.setTitle(R.string.program);
        ((AppCompatActivity)getActivity()).setSupportActionBar(actionToolbar);


        Button mondayButton = (Button) v.findViewById(R.id.mondayButton);
        // Each tag is a boxed Calendar day constant (Calendar.MONDAY is 2). Both the schedule loop
        // below and the click listener depend on these tags.
        mondayButton.setTag(Calendar.MONDAY);
        mondayButton.setOnClickListener(new onWeekDayButtonClickListener());

        Button tuesdayButton = (Button) v.findViewById(R.id.tuesdayButton);
        tuesdayButton.setTag(Calendar.TUESDAY);
        tuesdayButton.setOnClickListener(new onWeekDayButtonClickListener());

        Button wednsdayButton = (Button) v.findViewById(R.id.wednsdayButton);
        wednsdayButton.setTag(Calendar.WEDNESDAY);
        wednsdayButton.setOnClickListener(new onWeekDayButtonClickListener());

        Button thusdayButton = (Button) v.findViewById(R.id.thusdayButton);
        thusdayButton.setTag(Calendar.THURSDAY);
        thusdayButton.setOnClickListener(new onWeekDayButtonClickListener());

        Button FridayButton = (Button) v.findViewById(R.id.fridayButton);
        FridayButton.setTag(Calendar.FRIDAY);
        FridayButton.setOnClickListener(new onWeekDayButtonClickListener());

        Button sutardayButton = (Button) v.findViewById(R.id.sutardayButton);
        sutardayButton.setTag(Calendar.SATURDAY);
        sutardayButton.setOnClickListener(new onWeekDayButtonClickListener());

        Button sundayButton = (Button) v.findViewById(R.id.sundayButton);
        sundayButton.setTag(Calendar.SUNDAY);
        sundayButton.setOnClickListener(new onWeekDayButtonClickListener());

        for (Schedule s : mProgram.getForeignShedule()) {
            // findViewWithTag compares tags with equals, so a schedule whose day is
            // Calendar.MONDAY finds the button tagged with that same Integer value.
            Button btn = (Button) v.findViewWithTag(s.getDay());
            btn.setSelected(true);
        }

        TextView programNameTextView = (TextView) v.findViewById(R.id.programNameTextView);
        programNameTextView.setText(mProgram.getName());

        TextView programRecommendationTextView = (TextView) v.findViewById(R.id.programRecommendationTextView);
        programRecommendationTextView.setText(mProgram.getRecommendation());

        return v;
    }

    public static ProgramSettingsFragment newInstance(long programId) {
        Bundle args = new Bundle();
        // The id is stored under EXTRA_PROGRAM_ID, which is the key onCreate reads when there is
        // no saved state.
        args.putLong(EXTRA_PROGRAM_ID, programId);

        ProgramSettingsFragment fragment = new ProgramSettingsFragment();
        fragment.setArguments(args);

        return fragment;
    }

    private class onWeekDayButtonClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            Button b = (Button) v;

            // The selected state mirrors schedule membership: deselecting removes that day from
            // mProgram, and selecting adds a new Schedule built from the tag.
            if (b.isSelected()) {
                b.setSelected(false);
                mProgram.deleteSchedule((Integer) b.getTag());
            }
            else {
                b.setSelected(true);
                mProgram.addSchedule(new Schedule((Integer) b.getTag()));
            }
        }
    }
}
