/*
 * Opens the app's SQLite database through ORMLite, creating every table and seeding the built-in
 * training programs when the database is first made. It hands out DAOs for the model classes. Most
 * are created on first request and then reused, and the custom DAOs receive this helper through
 * setHelper. Seeding runs inside onCreate through the inner ProgramWorkoutUpdater, which writes
 * through getProgramDao, so the program tables must exist by then. The schema is version 1 and
 * onUpgrade does nothing.
 */
package com.dalroza.zasovin.workout.orm;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.DaoManager;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;
import com.dalroza.zasovin.workout.R;
import com.dalroza.zasovin.workout.model.History;
import com.dalroza.zasovin.workout.model.Note;
import com.dalroza.zasovin.workout.model.Schedule;
import com.dalroza.zasovin.workout.model.exercise.CustomExercise;
import com.dalroza.zasovin.workout.model.exercise.Exercise;
import com.dalroza.zasovin.workout.model.workout.CustomWorkout;
import com.dalroza.zasovin.workout.model.workout.ProgramWorkout;
import com.dalroza.zasovin.workout.model.workout.Workout;
import com.dalroza.zasovin.workout.orm.dao.CustomExerciseDao;
import com.dalroza.zasovin.workout.orm.dao.CustomWorkoutDao;
import com.dalroza.zasovin.workout.orm.dao.ProgramWorkoutDao;
import com.dalroza.zasovin.workout.orm.dao.WorkoutDao;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class DataBaseHelper extends OrmLiteSqliteOpenHelper {
    private static final String DATABASE_NAME = "data";
    /**
     * Raising this number makes the platform call onUpgrade, which is empty here.
     */
    private static final int DATABASE_VERSION = 1;

    /**
     * Kept so the seeding code can read program names and texts from string resources.
     */
    private Context mContext;

    private WorkoutDao mWorkoutDao;
    private CustomWorkoutDao mCustomWorkoutDao;
    private ProgramWorkoutDao mProgramWorkoutDao;
    private CustomExerciseDao mCustomExerciseDao;
    private Dao<Exercise, Long> mBaseExerciseDao;
    private Dao<Workout, Long> mBaseWorkoutDao;

    public DataBaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        mContext = context;
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase, ConnectionSource connectionSource) {
        try {
            // Every table is created before any seed row is written.
            TableUtils.createTable(connectionSource, Workout.class);
            TableUtils.createTable(connectionSource, CustomWorkout.class);
            TableUtils.createTable(connectionSource, ProgramWorkout.class);
            TableUtils.createTable(connectionSource, Exercise.class);
            TableUtils.createTable(connectionSource, CustomExercise.class);
            TableUtils.createTable(connectionSource, Schedule.class);
            TableUtils.createTable(connectionSource, History.class);
            TableUtils.createTable(connectionSource, Note.class);

            // Writes the built-in programs into the tables just created.
            new ProgramWorkoutUpdater().addAll();

        } catch (SQLException e) {
            // onCreate cannot throw SQLException, so a table-creation failure is rethrown
            // unchecked; seeding failures never get here because the updater catches its own.
            throw new RuntimeException(e);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, ConnectionSource connectionSource, int i, int i2) {
    }

    /**
     * Created on first call, given this helper, then reused.
     */
    public CustomWorkoutDao getCustomWorkoutDao() throws SQLException {
        if (mCustomWorkoutDao == null) {
            mCustomWorkoutDao = DaoManager.createDao(getConnectionSource(), CustomWorkout.class);
            mCustomWorkoutDao.setHelper(this);
        }
        return mCustomWorkoutDao;
    }

    public CustomExerciseDao getCustomExerciseDao() throws SQLException {
        if (mCustomExerciseDao == null) {
            mCustomExerciseDao = DaoManager.createDao(getConnectionSource(), CustomExercise.class);
            mCustomExerciseDao.setHelper(this);
        }
        return mCustomExerciseDao;
    }

    /**
     * Created on first call and reused; unlike the custom DAOs, it is not given the helper.
     */
    public Dao<Exercise, Long> getBaseExerciseDao() throws SQLException {
        if (mBaseExerciseDao == null) {
            mBaseExerciseDao = DaoManager.createDao(getConnectionSource(), Exercise.class);
        }
        return mBaseExerciseDao;
    }

    public Dao<Workout, Long> getBaseWorkoutDao() throws SQLException {
        if (mBaseWorkoutDao == null) {
            mBaseWorkoutDao = DaoManager.createDao(getConnectionSource(), Workout.class);
        }
        return mBaseWorkoutDao;
    }

    /**
     * Unlike the getters above, the schedule and history DAOs are not kept in a field; each call
     * asks DaoManager again.
     */
    public Dao<Schedule, Long> getScheduleDao() throws SQLException {
        return DaoManager.createDao(getConnectionSource(), Schedule.class);
    }

    public Dao<History, Long> getHistoryDao() throws SQLException {
        return DaoManager.createDao(getConnectionSource(), History.class);
    }

    public ProgramWorkoutDao getProgramDao() throws SQLException {
        if (mProgramWorkoutDao == null) {
            mProgramWorkoutDao = DaoManager.createDao(getConnectionSource(), ProgramWorkout.class);
            mProgramWorkoutDao.setHelper(this);
        }
        return mProgramWorkoutDao;
    }

    /**
     * Built directly with this helper rather than through DaoManager, so it declares no
     * SQLException.
     */
    public WorkoutDao getWorkoutDao() {
        if (mWorkoutDao == null) {
            mWorkoutDao = new WorkoutDao(this);
        }
        return mWorkoutDao;
    }


    /**
     * Inner, non-static class, so it reads mContext and calls getProgramDao on the enclosing
     * helper.
     */
    private class ProgramWorkoutUpdater {
        /**
         * Builds five programs in memory and then inserts them one by one.
         */
        void addInitialSet() {
            List<ProgramWorkout> programWorkouts = new ArrayList<>();

            ProgramWorkout programWorkout;

            programWorkout = new ProgramWorkout();
            programWorkout.setProgramType(ProgramWorkout.PROGRAM_TYPE_WEEKLY);
            programWorkout.setName(mContext.getString(R.string.push_ups_name));
            programWorkout.setRecommendation(mContext.getString(R.string.push_ups_recommendation));
            programWorkout.setDefineLevelMessage(mContext.getString(R.string.push_ups_define_level_message));
            // Weekly programs here run 3 days a week for 6 weeks, 18 days in total.
            programWorkout.setDayCount(3);
            programWorkout.setWeekCount(6);
            programWorkout.setProgramSpecKey("push_up_100");

            programWorkouts.add(programWorkout);

            programWorkout = new ProgramWorkout();
            programWorkout.setProgramType(ProgramWorkout.PROGRAM_TYPE_WEEKLY);
            programWorkout.setName(mContext.getString(R.string.pull_ups_25_name));
            programWorkout.setRecommendation(mContext.getString(R.string.pull_ups_25_recommendation));
            programWorkout.setDefineLevelMessage(mContext.getString(R.string.pull_ups_25_define_level_message));
            programWorkout.setDayCount(3);
            programWorkout.setWeekCount(6);
            programWorkout.setProgramSpecKey("pull_up_25");

            programWorkouts.add(programWorkout);

            programWorkout = new ProgramWorkout();
            programWorkout.setProgramType(ProgramWorkout.PROGRAM_TYPE_CYCLIC);
            programWorkout.setName(mContext.getString(R.string.pull_ups_50_name));
            programWorkout.setRecommendation(mContext.getString(R.string.pull_ups_50_recommendation));
            programWorkout.setDefineLevelMessage(mContext.getString(R.string.pull_ups_50_define_level_message));
            // Cyclic, so 84 is the whole length; the week count is never set because
            // getDayCountAtAll ignores it for this type.
            programWorkout.setDayCount(84);
            programWorkout.setProgramSpecKey("pull_up_50");

            programWorkouts.add(programWorkout);


            //Abdominal
            programWorkout = new ProgramWorkout();
            programWorkout.setProgramType(ProgramWorkout.PROGRAM_TYPE_WEEKLY);
            programWorkout.setName(mContext.getString(R.string.press_200_name));
            programWorkout.setRecommendation(mContext.getString(R.string.press_200_recommendation));
            programWorkout.setDefineLevelMessage(mContext.getString(R.string.press_200_define_level_message));
            programWorkout.setDayCount(3);
            programWorkout.setWeekCount(6);
            programWorkout.setProgramSpecKey("press_200");

            programWorkouts.add(programWorkout);
            //Squats
            programWorkout = new ProgramWorkout();
            programWorkout.setProgramType(ProgramWorkout.PROGRAM_TYPE_WEEKLY);
            programWorkout.setName(mContext.getString(R.string.squats_200_name));
            programWorkout.setRecommendation(mContext.getString(R.string.squats_200_recommendation));
            programWorkout.setDefineLevelMessage(mContext.getString(R.string.squats_200_define_level_message));
            programWorkout.setDayCount(3);
            programWorkout.setWeekCount(6);
            programWorkout.setProgramSpecKey("squats_200");

            programWorkouts.add(programWorkout);

            // A failed insert skips the remaining ones and is only printed, so onCreate still
            // completes.
            try {
                Dao<ProgramWorkout, Long> dao = getProgramDao();
                for (ProgramWorkout workout : programWorkouts) {
                    dao.create(workout);
                }
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }

        /**
         * Single entry point called from onCreate.
         */
        void addAll() {
            addInitialSet();
        }
    }
}
