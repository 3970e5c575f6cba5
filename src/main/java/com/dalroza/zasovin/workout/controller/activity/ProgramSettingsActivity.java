/*
 * Opens settings for the program whose id comes from the intent, with 0 if the extra is absent.
 */
package com.dalroza.zasovin.workout.controller.activity;

import android.support.v4.app.Fragment;

import com.dalroza.zasovin.workout.controller.fragment.ProgramSettingsFragment;
import com.dalroza.zasovin.workout.controller.top.AbstractActivity;

public class ProgramSettingsActivity extends AbstractActivity {

    @Override
    protected Fragment createFragment() {
        long programId = getIntent().getLongExtra("ProgramSettingsFragment.EXTRA_PROGRAM_ID", 0);

        return ProgramSettingsFragment.newInstance(programId);
    }
}
