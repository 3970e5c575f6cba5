/*
 * Runs a workout or a program, picking the process fragment from the workout type in the intent.
 * The back key is passed to the hosted fragment when it implements BackPressListener, so that
 * fragment decides what happens instead of the activity closing at once.
 */
package com.dalroza.zasovin.workout.controller.activity;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.dalroza.zasovin.workout.R;
import com.dalroza.zasovin.workout.controller.fragment.ProgramProcessFragment;
import com.dalroza.zasovin.workout.controller.fragment.WorkoutProcessFragment;
import com.dalroza.zasovin.workout.controller.top.AbstractActivity;
import com.dalroza.zasovin.workout.controller.top.DaoEnabledFragment;
import com.dalroza.zasovin.workout.model.workout.AbstractWorkout;
import com.dalroza.zasovin.workout.util.BackPressListener;

public class ProcessActivity extends AbstractActivity {

    @Override
    protected Fragment createFragment() {
        Intent intent = getIntent();

        long workoutId = intent.getLongExtra("WorkoutProcessFragment.extra_workout_id", 0);
        // The type is read with the WorkoutPreviewFragment key, so callers must put it under that
        // name; a missing type becomes 0.
        int workoutType = intent.getIntExtra("WorkoutPreviewFragment.workout_type", 0);
        DaoEnabledFragment fragment = null;
        // Only CUSTOM and PROGRAM create a fragment; any other type returns null.
        switch (workoutType) {
            case AbstractWorkout.CUSTOM: // workout
                fragment = WorkoutProcessFragment.newInstance(workoutId);
                break;
            case AbstractWorkout.PROGRAM: // program
                fragment = ProgramProcessFragment.newInstance(workoutId);
                break;
        }

        return fragment;
    }

    @Override
    public void onBackPressed() {
        FragmentManager manager = getSupportFragmentManager();
        Fragment fragment = manager.findFragmentById(R.id.fragmentContainer);
        // When the fragment handles back, super.onBackPressed is not called, so the activity stays
        // open unless the fragment finishes it.
        if (fragment != null && fragment instanceof BackPressListener) {
            ((BackPressListener) fragment).onBackPressed();
        } else {
            super.onBackPressed();
        }
    }
}
