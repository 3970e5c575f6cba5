/*
 * Single-pane host that shows the feedback help chapter as its only fragment.
 */
package com.dalroza.zasovin.workout.controller.activity;

import android.support.v4.app.Fragment;

import com.dalroza.zasovin.workout.controller.fragment.FeedbackPageFragment;
import com.dalroza.zasovin.workout.controller.top.AbstractActivity;

public class FeedbackPageActivity extends AbstractActivity {
    @Override
    protected Fragment createFragment() {
        return FeedbackPageFragment.newInstance();
    }
}
