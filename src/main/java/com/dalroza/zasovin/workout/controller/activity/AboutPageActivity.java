/*
 * Single-pane host that shows the About help chapter as its only fragment.
 */
package com.dalroza.zasovin.workout.controller.activity;

import android.support.v4.app.Fragment;

import com.dalroza.zasovin.workout.controller.fragment.AboutPageFragment;
import com.dalroza.zasovin.workout.controller.top.AbstractActivity;

public class AboutPageActivity extends AbstractActivity {

    @Override
    protected Fragment createFragment() {
        return AboutPageFragment.newInstance();
    }
}
