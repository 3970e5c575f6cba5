/*
 * Opens a workout preview; the workout id defaults to 0 and the type to AbstractWorkout.NO_TYPE
 * when the intent omits them.
 */
package com.dalroza.zasovin.workout.controller.activity;

import android.content.Intent;
import android.support.v4.app.Fragment;

import com.dalroza.zasovin.workout.controller.fragment.PreviewFragment;
import com.dalroza.zasovin.workout.controller.top.AbstractActivity;
import com.dalroza.zasovin.workout.model.workout.AbstractWorkout;

public class PreviewActivity extends AbstractActivity {

    @Override
    protected Fragment createFragment() {
        Intent intent = getIntent();

        long workoutId = intent.getLongExtra("WorkoutPreviewFragment.workout_id", 0);
        int type = intent.getIntExtra("WorkoutPreviewFragment.workout_type", AbstractWorkout.NO_TYPE);

        return PreviewFragment.newInstance(workoutId, type);
    }
}
