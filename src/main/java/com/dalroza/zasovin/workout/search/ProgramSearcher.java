/*
 * Worker-thread search over every stored program workout, passing those whose name contains the
 * target to SearchManager with the localized program label.
 */
package com.dalroza.zasovin.workout.search;

import com.j256.ormlite.dao.Dao;
import com.dalroza.zasovin.workout.R;
import com.dalroza.zasovin.workout.model.workout.ProgramWorkout;
import com.dalroza.zasovin.workout.search.result.ProgramSearchResult;

import java.sql.SQLException;
import java.util.List;

public class ProgramSearcher extends Searcher {

    private Dao<ProgramWorkout, Long> mDao;
    private String LABEL;

    public ProgramSearcher(Dao<ProgramWorkout, Long> dao) {
        super();
        mDao = dao;
    }

    @Override
    protected void onAttachToSearchManager(SearchManager searchManager) {
        super.onAttachToSearchManager(searchManager);
        // Needs the manager's context, so it can only be set after attachment.
        LABEL = getContext().getString(R.string.program);
    }

    @Override
    public void run() {
        String target = getTarget();
        List<ProgramWorkout> programs;
        try {
            programs = mDao.queryForAll();
        } catch (SQLException e) {
            // Reporting the end even on failure lets the manager's finished-searcher count still
            // reach the total.
            notifySearchEnded();
            return;
        }
        for (ProgramWorkout w : programs) {
            // Case-sensitive substring test; an empty target matches every program.
            if (w.getName().contains(target)) {
                ProgramSearchResult result =
                        new ProgramSearchResult(w, getContext(), LABEL);
                addResult(result);
            }
        }
        notifySearchEnded();
    }
}
