/*
 * Creates the settings fragment for the workout whose id arrives in the launching intent,
 * supplying it to the shared activity base.
 */
package com.dalroza.zasovin.workout.controller.activity;

import android.support.v4.app.Fragment;

import com.dalroza.zasovin.workout.controller.fragment.WorkoutSettingsFragment;
import com.dalroza.zasovin.workout.controller.top.AbstractActivity;

/**
 * Activity that hosts {@link WorkoutSettingsFragment}.
 */
public class WorkoutSettingsActivity extends AbstractActivity {
    @Override
    protected Fragment createFragment() {
        // A missing "workout_id" extra gives 0, which is passed on unchanged.
        long id = getIntent().getLongExtra("workout_id", 0L);
        return WorkoutSettingsFragment.newInstance(id);
    }
}
