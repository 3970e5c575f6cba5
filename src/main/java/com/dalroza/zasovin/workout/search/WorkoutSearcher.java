/*
 * Searches every custom workout on a worker thread, passing those whose name contains the target
 * to SearchManager with the localized workout label.
 */
package com.dalroza.zasovin.workout.search;

import com.dalroza.zasovin.workout.R;
import com.dalroza.zasovin.workout.model.workout.CustomWorkout;
import com.dalroza.zasovin.workout.orm.dao.CustomWorkoutDao;
import com.dalroza.zasovin.workout.search.result.CustomWorkoutSearchResult;

import java.sql.SQLException;
import java.util.List;

public class WorkoutSearcher extends Searcher {

    private CustomWorkoutDao mDao;
    private String LABEL;

    public WorkoutSearcher(CustomWorkoutDao dao) {
        super();
        mDao = dao;
    }

    @Override
    protected void onAttachToSearchManager(SearchManager searchManager) {
        super.onAttachToSearchManager(searchManager);
        // Set at attach time because getContext depends on the manager.
        LABEL = getContext().getString(R.string.workout);
    }

    @Override
    public void run() {
        String target = getTarget();
        List<CustomWorkout> workouts;
        try {
            workouts = mDao.queryForAll();
        } catch (SQLException e) {
            // Ending without results still counts toward the manager's total, so completion is
            // still reported.
            notifySearchEnded();
            return;
        }
        for (CustomWorkout w : workouts) {
            // Case-sensitive: target "Leg" matches "Leg Day" but not "leg day".
            if (w.getName().contains(target)) {
                CustomWorkoutSearchResult result =
                        new CustomWorkoutSearchResult(w, getContext(), LABEL);
                addResult(result);
            }
        }
        notifySearchEnded();
    }
}
