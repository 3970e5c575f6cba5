package com.dalroza.zasovin.workout.model.workout;

import com.j256.ormlite.dao.ForeignCollection;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.table.DatabaseTable;
import com.dalroza.zasovin.workout.model.Schedule;
import com.dalroza.zasovin.workout.model.exercise.CustomExercise;
import com.dalroza.zasovin.workout.orm.dao.CustomWorkoutDao;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Edits go to temp lists rather than the foreign collections, so they can be discarded or
 * parcelled without touching the database.
 */
@DatabaseTable(daoClass = CustomWorkoutDao.class, tableName = CustomWorkout.TABLE_NAME)
public class CustomWorkout extends AbstractWorkout
{
    public static final String TABLE_NAME = "custom_workouts";
    public static final String FIELD_EXERCISES = "exercises";


    @ForeignCollectionField(eager = true, columnName = FIELD_EXERCISES)
    private ForeignCollection<CustomExercise> mExercises;
    /*
     * A list of temp exercises, which are data that user works with
     * instead of the foreign collection.
     */
    private List<CustomExercise> mTempExercises;

    /*
     * Temp schedule, handled like mTempExercises.
     */
    private List<Schedule> mTempSchedule;

    public CustomWorkout() {
       setType(CUSTOM);
    }

    /**
     * The base Workout is created before setName, which writes into it.
     */
    public CustomWorkout(CustomWorkoutData data) {
        setType(CUSTOM);
        setBaseWorkout(new Workout());
        mId = data.mId;
        setName(data.mName);

        setTempExercises(data.mExercises);
        mTempSchedule = data.mSchedule;
    }

    /*
     * Populates temp exercises from the foreign collection on first call.
     *
     * Use instead of getForeignExercises()
     */
    public List<CustomExercise> getExercises() {
        // The copy is taken once; later changes to the foreign collection are not seen until
        // clearTemp. mExercises must already have been loaded by ORMLite.
        if (mTempExercises == null) {
            mTempExercises = new ArrayList<>(mExercises);
        }
        return mTempExercises;
    }

    /*
     * Use to access to temp data directly
     */
    public List<CustomExercise> getTempExercises() {
        return mTempExercises;
    }

    /**
     * A null list is ignored and the current one is kept. The given list is adopted, not copied,
     * and each exercise is linked to this workout.
     */
    public void setTempExercises(List<CustomExercise> tempExercises) {
        if (tempExercises != null) {
            for (CustomExercise tex : tempExercises) {
                tex.setWorkout(this);
            }
            mTempExercises = tempExercises;
        }
    }

    public ForeignCollection<CustomExercise> getForeignExercises() {
        return mExercises;
    }

    /*
     * Use this instead getForeignShedule()
     */
    public List<Schedule> getShedule() {
        if (mTempSchedule == null) {
            mTempSchedule = new ArrayList<>(getForeignShedule());
        }

        return mTempSchedule;
    }


    /*
     * Use to access to temp data directly
     */
    public List<Schedule> getTempSchedule() {
        return mTempSchedule;
    }

    /**
     * Schedules are linked to the base Workout, not to this object.
     */
    public void setTempSchedule(List<Schedule> restoredSchedule) {
        if (restoredSchedule != null) {
            for (Schedule tsh : restoredSchedule) {
                tsh.setWorkout(getBaseWorkout());
            }
            mTempSchedule = restoredSchedule;
        }
    }

    /*
     * Binds given exercise to this workout and adds it to temp data.
     */
    public void addExercise(CustomExercise exercise) {
        exercise.setWorkout(this);
        mTempExercises.add(exercise);
    }

    /*
     * Binds given exercise to this workout and replaces the one at given position.
     */
    public void changeExercise(CustomExercise exercise, int exercisePosition) {
        // exercisePosition must lie within the temp list.
        exercise.setWorkout(this);
        mTempExercises.set(exercisePosition, exercise);
    }

    /*
     * Adds expected schedule to temp data list
     */
    @Override
    public void addSchedule(Schedule schedule) {
        schedule.setWorkout(getBaseWorkout());
        mTempSchedule.add(schedule);
    }

    @Override
    public void deleteSchedule(Integer day) {
        Iterator<Schedule> shedules = mTempSchedule.iterator();
        Schedule schedule = null;
        while(shedules.hasNext()) {
            schedule = shedules.next();
            if (schedule.getDay().equals(day)) {
              shedules.remove(); break;
            }
        }
    }

    /**
     * clear() empties the list object itself. A CustomWorkoutData built earlier holds the same
     * list and is emptied too.
     */
    public void clearTemp() {
        if (mTempExercises != null) {
            mTempExercises.clear();
            mTempExercises = null;
        }
        if (mTempSchedule != null) {
            mTempSchedule.clear();
            mTempSchedule = null;
        }
    }

    /**
     * Keeps the existing base Workout and renames it. A null list in data is adopted as null, so
     * update leaves that collection untouched.
     */
    public void setData(CustomWorkoutData data) {
        mId = data.mId;
        setName(data.mName);

        mTempExercises = data.mExercises;
        if (mTempExercises != null) {
            for (CustomExercise customExercise : mTempExercises) {
                customExercise.setWorkout(this);
            }
        }

        mTempSchedule = data.mSchedule;
    }

    /**
     * Counts the stored collection, so exercises added only to the temp list are not included.
     */
    @Override
    public int getExerciseCount() {
        return mExercises.size();
    }
}
