/*
 * Records one run of a workout as a History row through ORMLite DAOs. workoutStarted must be
 * called first: it either loads the History whose id was passed in or creates and stores a new one
 * dated now, and every later instance method reads that mHistory. The interrupted and ended calls
 * store the duration and the ended flag, and addNote collects notes and writes history and workout
 * back on the last one. SQL errors are printed and not rethrown. The static cleanHistory trims
 * stored rows to a maximum count, oldest first.
 */
package com.dalroza.zasovin.workout.util;

import com.j256.ormlite.dao.Dao;
import com.dalroza.zasovin.workout.model.History;
import com.dalroza.zasovin.workout.model.Note;
import com.dalroza.zasovin.workout.model.workout.Workout;

import java.sql.SQLException;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

public class HistoryManager {

    /**
     * Sentinel id meaning no stored History exists yet, so workoutStarted creates one.
     */
    private static final long NO_ID = -1;

    private Workout mWorkout;
    private History mHistory;
    private Dao<Workout, Long> mWorkoutDao;
    private Dao<History, Long> mHistoryDao;
    private long mHistoryId;

    public HistoryManager(Workout workout, Dao<Workout, Long> workoutDao, Dao<History, Long> historyDao) {
        this(workout, workoutDao, historyDao, NO_ID);
    }

    public HistoryManager(Workout workout, Dao<Workout, Long> workoutDao, Dao<History, Long> historyDao, long historyId) {
        mWorkout = workout;
        mWorkoutDao = workoutDao;
        mHistoryDao = historyDao;
        mHistoryId = historyId;
    }

    public void workoutStarted() {
        if (mHistoryId != NO_ID) {
            try {
                mHistory = mHistoryDao.queryForId(mHistoryId);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        } else {
            mHistory = new History(mWorkout);
            Date currentDate = Util.DateUtils.getInstance().getToday();
            mHistory.setDate(currentDate);
            mHistory.setWorkout(mWorkout);
            try {
                mHistoryDao.create(mHistory);
                // Runs after create, so the notes collection is attached to the stored row and
                // later notes can be added to it.
                mHistoryDao.assignEmptyForeignCollection(mHistory, "notes");
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
    }

    public void workoutInterrupted(String duration) {
        mHistory.setEnded(false);
        mHistory.setDuration(duration);
        try {
            mHistoryDao.update(mHistory);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public void workoutEnded(String duration) {
        mHistory.setEnded(true);
        mHistory.setDuration(duration);
        // Only a completed run, not an interrupted one, moves the workout's last date to now.
        mWorkout.setLastDate(Util.DateUtils.getInstance().getToday());
        try {
            mHistoryDao.update(mHistory);
            mWorkoutDao.update(mWorkout);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public void addNote(String exerciseName, String note, String timeLabel, boolean last) {
        // Non-last notes are handed to History.addNote; the last one becomes the history's last
        // note, and then both rows are updated.
        if (!last) {
            Note newNote = new Note(mHistory, exerciseName, note, timeLabel);
            mHistory.addNote(newNote);
        } else {
            mHistory.setLastNote(note);
            try {
                mHistoryDao.update(mHistory);
                mWorkoutDao.update(mWorkout);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
    }

    public static Comparator<History> getAscendingComparator() {
        return new Comparator<History>() {
            @Override
            public int compare(History history1, History history2) {
                return history1.getDate().compareTo(history2.getDate());
            }
        };
    }

    /**
     * Deletes the oldest rows until at most maxHistorySize remain and returns how many were
     * deleted. Example: 12 stored rows with a maximum of 10 give delta 2, so the list is sorted by
     * ascending date, the first two rows are deleted and 2 is returned.
     */
    public static int cleanHistory(Dao<History, Long> dao, int maxHistorySize) throws SQLException {
        List<History> history = dao.queryForAll();
        int historySize = history.size();
        int deleteCounter;
        if (historySize <= maxHistorySize)
            deleteCounter = 0;
        else {
            int delta = historySize - maxHistorySize;
            Collections.sort(history, getAscendingComparator());
            Iterator<History> iterator = history.iterator();
            deleteCounter = 0;
            // The hasNext check stops the loop when the list runs out, so a negative maximum
            // deletes every row instead of failing.
            for (; iterator.hasNext() && deleteCounter < delta; ++deleteCounter)
                dao.delete(iterator.next());
        }
        return deleteCounter;
    }

    public History getHistory() {
        try {
            // Reloads the row so the caller sees what the database holds, including changes made
            // through other objects.
            mHistoryDao.refresh(mHistory);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return mHistory;
    }
}
