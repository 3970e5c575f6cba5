/*
 * Opens exercise settings for the exercise and list position carried in the intent; a missing
 * position becomes 0.
 */
package com.dalroza.zasovin.workout.controller.activity;

import android.content.Intent;
import android.support.v4.app.Fragment;

import com.dalroza.zasovin.workout.controller.fragment.ExerciseSettingsFragment;
import com.dalroza.zasovin.workout.controller.top.AbstractActivity;
import com.dalroza.zasovin.workout.model.exercise.CustomExercise;

public class ExerciseSettingsActivity extends AbstractActivity {

    @Override
    protected Fragment createFragment() {
        Intent intent = getIntent();
        // The exercise is read as a Parcelable under the same key the caller must use.
        CustomExercise exercise = intent.getParcelableExtra("com.dalroza.zasovin.workout.exercise");
        int exercisePosition = intent.getIntExtra("com.dalroza.zasovin.workout.exercise_pos", 0);

        return ExerciseSettingsFragment.newInstance(exercise, exercisePosition);
    }
}
