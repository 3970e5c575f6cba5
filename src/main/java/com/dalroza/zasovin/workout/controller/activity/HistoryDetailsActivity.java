/*
 * Opens the details of one history record whose id comes from the intent, with 0 if the extra is
 * absent.
 */
package com.dalroza.zasovin.workout.controller.activity;

import android.support.v4.app.Fragment;

import com.dalroza.zasovin.workout.controller.fragment.HistoryDetailsFragment;
import com.dalroza.zasovin.workout.controller.top.AbstractActivity;

public class HistoryDetailsActivity extends AbstractActivity {

    @Override
    protected Fragment createFragment() {
        long historyId = getIntent().getLongExtra("HistoryDetailsFragment.EXTRA_HISTORY_ID", 0);

        return HistoryDetailsFragment.newInstance(historyId);
    }
}
