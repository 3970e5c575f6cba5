/*
 * Runs on a worker thread started by Searcher. It loads every custom exercise through the DAO and
 * passes those whose name contains the search text to SearchManager, each labeled with the
 * localized exercise string.
 */
package com.dalroza.zasovin.workout.search;

import com.dalroza.zasovin.workout.R;
import com.dalroza.zasovin.workout.model.exercise.CustomExercise;
import com.dalroza.zasovin.workout.orm.dao.CustomExerciseDao;
import com.dalroza.zasovin.workout.search.result.CustomExerciseSearchResult;

import java.sql.SQLException;
import java.util.List;

public class ExerciseSearcher extends Searcher {

    private CustomExerciseDao mDao;
    private String LABEL;

    public ExerciseSearcher(CustomExerciseDao dao) {
        super();
        mDao = dao;
    }

    @Override
    protected void onAttachToSearchManager(SearchManager searchManager) {
        super.onAttachToSearchManager(searchManager);
        // Resolved here rather than in the constructor because getContext reads the manager, which
        // is only set once attached.
        LABEL = getContext().getString(R.string.exercise);
    }

    @Override
    public void run() {
        String target = getTarget();
        List<CustomExercise> exercises;
        try {
            exercises = mDao.queryForAll();
        } catch (SQLException e) {
            // A failed query still counts as finished, or the manager would never reach its
            // completion count.
            notifySearchEnded();
            return;
        }
        for (CustomExercise e : exercises) {
            // Case-sensitive substring match: target "Run" matches "Running" but not "running".
            if (e.getName().contains(target)) {
                CustomExerciseSearchResult result =
                        new CustomExerciseSearchResult(e, getContext(), LABEL);
                addResult(result);
            }
        }
        notifySearchEnded();
    }
}
