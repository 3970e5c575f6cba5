package com.dalroza.zasovin.workout.controller.top;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.dalroza.zasovin.workout.R;

/**
 * Base of every activity: sets the layout and puts the fragment from createFragment into
 * R.id.fragmentContainer. On recreation the fragment manager restores the fragment instead.
 */
public abstract class AbstractActivity extends ThemedActivity {

    protected abstract Fragment createFragment();

    protected int getLayoutResId() {
        return R.layout.fragment_activity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutResId());

        FragmentManager manager = getSupportFragmentManager();
        if (manager.findFragmentById(R.id.fragmentContainer) == null) {
            // createFragment may return null, and then the container stays empty.
            Fragment fragment = createFragment();
            if (fragment != null) {
                manager.beginTransaction().add(R.id.fragmentContainer, fragment).commit();
            }
        }
    }
}
