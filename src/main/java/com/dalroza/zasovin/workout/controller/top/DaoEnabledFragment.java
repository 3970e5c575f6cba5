/*
 * Base fragment that hands subclasses typed DAOs taken from one database helper, which is obtained
 * in onCreate. Every helper-backed getter returns null while no helper is held, so the getters
 * should be called after onCreate and callers must handle null. A SQLException from any helper DAO
 * lookup is printed and the helper reference is dropped. After that, every getter returns null
 * until onCreate assigns a helper again.
 */
package com.dalroza.zasovin.workout.controller.top;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.j256.ormlite.dao.Dao;
import com.dalroza.zasovin.workout.model.History;
import com.dalroza.zasovin.workout.model.Note;
import com.dalroza.zasovin.workout.model.Schedule;
import com.dalroza.zasovin.workout.model.exercise.Exercise;
import com.dalroza.zasovin.workout.model.workout.ProgramWorkout;
import com.dalroza.zasovin.workout.model.workout.Workout;
import com.dalroza.zasovin.workout.orm.DataBaseHelper;
import com.dalroza.zasovin.workout.orm.DataBaseHelperFactory;
import com.dalroza.zasovin.workout.orm.dao.CustomExerciseDao;
import com.dalroza.zasovin.workout.orm.dao.CustomWorkoutDao;
import com.dalroza.zasovin.workout.orm.dao.ProgramWorkoutDao;
import com.dalroza.zasovin.workout.orm.dao.WorkoutDao;

import java.sql.SQLException;

public abstract class DaoEnabledFragment extends Fragment {

    /**
     * Null before onCreate and after any failed DAO lookup; each getter checks it before use.
     */
    private DataBaseHelper mHelper;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getActivity() supplies the context, so the helper is fetched for the activity the
        // fragment is attached to at creation.
        mHelper = DataBaseHelperFactory.getHelper(getActivity());
    }

    protected CustomWorkoutDao getCustomWorkoutDao() {
        CustomWorkoutDao customWorkoutDao = null;
        try {
            customWorkoutDao = mHelper == null ? null : mHelper.getCustomWorkoutDao();
        } catch (SQLException e) {
            e.printStackTrace();
            // Dropping the helper makes all later getters return null at once, instead of retrying
            // a lookup that already failed; the same pattern repeats in each getter below.
            mHelper = null;
        }
        return customWorkoutDao;
    }

    protected CustomExerciseDao getCustomExerciseDao() {
        CustomExerciseDao customExerciseDao = null;
        try {
            customExerciseDao = mHelper == null ? null : mHelper.getCustomExerciseDao();
        } catch (SQLException e) {
            e.printStackTrace();
            mHelper = null;
        }
        return customExerciseDao;
    }

    protected Dao<Workout, Long> getWorkoutDao() {
        Dao<Workout, Long> workoutDao = null;
        try {
            workoutDao = mHelper == null ? null : mHelper.getBaseWorkoutDao();
        } catch (SQLException e) {
            e.printStackTrace();
            mHelper = null;
        }
        return workoutDao;
    }

    protected Dao<Exercise, Long> getExerciseDao() {
        Dao<Exercise, Long> exerciseDao = null;
        try {
            exerciseDao = mHelper == null ? null : mHelper.getBaseExerciseDao();
        } catch (SQLException e) {
            e.printStackTrace();
            mHelper = null;
        }
        return exerciseDao;
    }

    /**
     * Exposed as a generic Dao but held internally as the ProgramWorkoutDao type that the helper's
     * getProgramDao returns.
     */
    protected Dao<ProgramWorkout, Long> getProgramWorkoutDao() {
        ProgramWorkoutDao programDao = null;
        try {
            programDao = mHelper == null ? null : mHelper.getProgramDao();
        } catch (SQLException e) {
            e.printStackTrace();
            mHelper = null;
        }
        return programDao;
    }

    protected Dao<Schedule, Long> getScheduleDao() {
        Dao<Schedule, Long> scheduleDao = null;
        try {
            scheduleDao = mHelper == null ? null : mHelper.getScheduleDao();
        } catch (SQLException e) {
            e.printStackTrace();
            mHelper = null;
        }
        return scheduleDao;
    }

    protected Dao<History, Long> getHistoryDao() {
        Dao<History, Long> historyDao = null;
        try {
            historyDao = mHelper == null ? null : mHelper.getHistoryDao();
        } catch (SQLException e) {
            e.printStackTrace();
            mHelper = null;
        }
        return historyDao;
    }

    protected Dao<Note, Long> getNoteDao() {
        return null;
    }

    /**
     * Unlike the other getters this one has no catch block, so the helper's getWorkoutDao declares
     * no checked SQLException. It still returns null once the helper has been dropped.
     */
    protected WorkoutDao getCommonWorkoutDao() {
        return mHelper == null ? null : mHelper.getWorkoutDao();
    }

}
