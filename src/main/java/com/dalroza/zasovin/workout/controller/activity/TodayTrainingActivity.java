/*
 * Single-pane host that shows today's training screen as its only fragment.
 */
package com.dalroza.zasovin.workout.controller.activity;

import android.support.v4.app.Fragment;

import com.dalroza.zasovin.workout.controller.fragment.TodayTrainingFragment;
import com.dalroza.zasovin.workout.controller.top.AbstractActivity;

public class TodayTrainingActivity extends AbstractActivity {

    @Override
    protected Fragment createFragment() {
        return TodayTrainingFragment.newInstance();
    }
}
