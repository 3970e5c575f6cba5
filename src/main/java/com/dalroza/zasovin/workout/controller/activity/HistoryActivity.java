/*
 * Opens the history list, filtered by a workout id when the intent carries one and unfiltered
 * otherwise.
 */
package com.dalroza.zasovin.workout.controller.activity;

import android.content.Intent;
import android.support.v4.app.Fragment;

import com.dalroza.zasovin.workout.controller.fragment.HistoryFragment;
import com.dalroza.zasovin.workout.controller.top.AbstractActivity;

public class HistoryActivity extends AbstractActivity {

    @Override
    protected Fragment createFragment() {
        Intent intent = getIntent();
        HistoryFragment fragment;
        // hasExtra is checked first so that a missing id selects the unfiltered list instead of id
        // 0.
        if (intent.hasExtra("WorkoutHistoryFragment_extra_workout_id")) {
            long wId = intent.getLongExtra("WorkoutHistoryFragment_extra_workout_id", 0);
            fragment = HistoryFragment.newInstance(wId);
        } else {
            fragment = HistoryFragment.newInstance();
        }

        return fragment;
    }
}
