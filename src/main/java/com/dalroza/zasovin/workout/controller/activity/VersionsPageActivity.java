/*
 * Single-pane host that shows the versions help chapter as its only fragment.
 */
package com.dalroza.zasovin.workout.controller.activity;

import android.support.v4.app.Fragment;

import com.dalroza.zasovin.workout.controller.fragment.VersionsPageFragment;
import com.dalroza.zasovin.workout.controller.top.AbstractActivity;

public class VersionsPageActivity extends AbstractActivity {
    @Override
    protected Fragment createFragment() {
        return VersionsPageFragment.newInstance();
    }
}
