/*
 * Single-pane host that shows the licenses help chapter as its only fragment.
 */
package com.dalroza.zasovin.workout.controller.activity;

import android.support.v4.app.Fragment;

import com.dalroza.zasovin.workout.controller.fragment.LicensesPageFragment;
import com.dalroza.zasovin.workout.controller.top.AbstractActivity;

public class LicensesPageActivity extends AbstractActivity {
    @Override
    protected Fragment createFragment() {
        return LicensesPageFragment.newInstance();
    }
}
