/*
 * Base for the workout table rows, custom and program. Each row stores a type code and a unique
 * foreign link to a shared Workout row. Name, last date, history and schedule calls are all
 * forwarded to that Workout, so mBaseWorkout must be set before any of them are used. Subclasses
 * set their type code through setType, usually in their constructors.
 */
package com.dalroza.zasovin.workout.model.workout;

import com.j256.ormlite.dao.CloseableIterator;
import com.j256.ormlite.dao.ForeignCollection;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.dalroza.zasovin.workout.model.History;
import com.dalroza.zasovin.workout.model.Schedule;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public abstract class AbstractWorkout
{
    public static final String FIELD_ID = "_id";
    public static final String FIELD_TYPE = "type";
    public static final String FIELD_WORKOUT = "workout";


    /**
     * These codes are stored in the type column; a row whose type was never set keeps the int
     * default 0.
     */
    public static final int NO_TYPE = -1;
    public static final int CUSTOM = 1;
    public static final int PROGRAM = 2;

    /**
     * Matches the value a generated id holds before the row is first inserted.
     */
    public static final long INVALID_ID = 0;

    /* Used by subclasses */
    protected void setType(int type) {
        mType = type;
    }

    abstract public int getExerciseCount();

    @DatabaseField(columnName = FIELD_TYPE, dataType = DataType.INTEGER)
    private int mType;

    @DatabaseField(columnName = FIELD_ID, generatedId = true)
    protected long mId;

    /**
     * foreignAutoCreate inserts the Workout along with this row when the Workout has no id yet,
     * and unique keeps each Workout owned by one row.
     */
    @DatabaseField(columnName = FIELD_WORKOUT, foreign = true, foreignAutoCreate = true,
            foreignAutoRefresh = true, unique = true)
    protected Workout mBaseWorkout;


    public int getType() {
        return mType;
    }

    public void setBaseWorkout(Workout baseWorkout) {
        mBaseWorkout = baseWorkout;
    }

    public Workout getBaseWorkout() {
        return mBaseWorkout;
    }

    public long getId() {
        return mId;
    }

    public String getName() {
        return mBaseWorkout.getName();
    }

    public void setName(String name) {
        mBaseWorkout.setName(name);
    }

    public ForeignCollection<Schedule> getForeignShedule() {
        return mBaseWorkout.getSchedule();
    }

    public void setLastDate(Date lastDate) {
        mBaseWorkout.setLastDate(lastDate);
    }

    public Date getLastDate() {
        return mBaseWorkout.getLastDate();
    }

    public ForeignCollection<History> getForeignHistory() {
        return mBaseWorkout.getHistory();
    }

     /*
      * Adds given History item to base workout.
      */
    public void addHistoryItem(History item) {
        mBaseWorkout.addHistoryItem(item);
    }

    public void removeHistoryItem(History item) {
        mBaseWorkout.removeHistoryItem(item);
    }


    public void addSchedule(Schedule schedule) {
        mBaseWorkout.addSchedule(schedule);
    }

    public void deleteSchedule(Integer day) {
        mBaseWorkout.deleteSchedule(day);
    }

    public List<Integer> getDays() throws SQLException {
        List<Integer> out = new ArrayList<>();
        // The iterator may hold an open database cursor, so it is closed in finally even if
        // reading a day throws.
        CloseableIterator<Schedule> it = mBaseWorkout.getSchedule().closeableIterator();
        try {
            while (it.hasNext()) {
                out.add(it.next().getDay());
            }
        } finally {
            it.close();
        }

        // The days come back in the collection's iteration order, and the list is empty when there
        // is no schedule.
        return out;
    }
}
