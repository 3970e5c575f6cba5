/*
 * Ignores the search text and instead reports each program whose DateUtils date compares true
 * against today. Each result is labeled with the localized day word and the program's current day
 * plus one. Like the other searchers it runs on its own thread and notifies SearchManager on both
 * the failure and the success path.
 */
package com.dalroza.zasovin.workout.search;

import com.j256.ormlite.dao.Dao;
import com.dalroza.zasovin.workout.R;
import com.dalroza.zasovin.workout.model.workout.ProgramWorkout;
import com.dalroza.zasovin.workout.search.result.ProgramSearchResult;
import com.dalroza.zasovin.workout.util.Util;

import java.sql.SQLException;
import java.util.Date;
import java.util.List;

public class RecentProgramSearcher extends Searcher {

    private Dao<ProgramWorkout, Long> mDao;
    private String mLabelPart;

    public RecentProgramSearcher(Dao<ProgramWorkout, Long> dao) {
        super();
        mDao = dao;
    }

    @Override
    protected void onAttachToSearchManager(SearchManager searchManager) {
        super.onAttachToSearchManager(searchManager);
        // The trailing space separates the word from the number appended in run.
        mLabelPart = getContext().getResources().getString(R.string.day) + " ";
    }

    @Override
    public void run() {
        List<ProgramWorkout> programs;
        try {
            programs = mDao.queryForAll();
        } catch (SQLException e) {
            notifySearchEnded();
            return;
        }
        Util.DateUtils dateUtils = Util.DateUtils.getInstance();
        Date today = dateUtils.getToday();
        for (ProgramWorkout p : programs) {
            if (dateUtils.compareDates(today, dateUtils.getDate(p))) {
                ProgramSearchResult result =
                        new ProgramSearchResult(p, getContext(),
                                mLabelPart + String.valueOf(p.getCurrentDay() + 1));
                addResult(result);
            }
        }
        notifySearchEnded();
    }
}
