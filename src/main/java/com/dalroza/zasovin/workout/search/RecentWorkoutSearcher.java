/*
 * Reports, on its own thread, every custom workout whose DateUtils date compares true against
 * today, ignoring the search text. Each result is labeled with its formatted last date, or with a
 * localized no-date string when none is recorded. The searcher finishes by notifying
 * SearchManager.
 */
package com.dalroza.zasovin.workout.search;

import com.dalroza.zasovin.workout.R;
import com.dalroza.zasovin.workout.model.workout.CustomWorkout;
import com.dalroza.zasovin.workout.orm.dao.CustomWorkoutDao;
import com.dalroza.zasovin.workout.search.result.CustomWorkoutSearchResult;
import com.dalroza.zasovin.workout.util.Util;

import java.sql.SQLException;
import java.util.Date;
import java.util.List;

public class RecentWorkoutSearcher extends Searcher {

    private CustomWorkoutDao mDao;
    private String mNoDateLabel;

    public RecentWorkoutSearcher(CustomWorkoutDao dao) {
        super();
        mDao = dao;
    }

    @Override
    protected void onAttachToSearchManager(SearchManager searchManager) {
        super.onAttachToSearchManager(searchManager);
        // Fetched at attach time because the context comes from the manager.
        mNoDateLabel = getContext().getString(R.string.no_date);
    }

    @Override
    public void run() {
        List<CustomWorkout> workouts;
        try {
            workouts = mDao.queryForAll();
        } catch (SQLException e) {
            notifySearchEnded();
            // Counted as finished on failure too, so the manager's completion check can still
            // fire.
            return;
        }
        Util.DateUtils dateUtils = Util.DateUtils.getInstance();
        Date today = dateUtils.getToday();
        for (CustomWorkout w : workouts) {
            if (dateUtils.compareDates(today, dateUtils.getDate(w))) {
                String label;
                Date lastDate = w.getLastDate();
                // A null last date falls back to the no-date label instead of being formatted.
                if (lastDate != null) {
                    label = dateUtils.format(lastDate);
                } else {
                    label = mNoDateLabel;
                }
                CustomWorkoutSearchResult result =
                        new CustomWorkoutSearchResult(w, getContext(), label);
                addResult(result);
            }
        }
        notifySearchEnded();
    }
}
