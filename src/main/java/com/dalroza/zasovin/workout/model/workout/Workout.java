/*
 * ORMLite entity for the part every workout shares: a name, the last date, and two child
 * collections of schedules and history items that point back to it. Schedules load together with
 * the workout, while history loads lazily. The add methods set the child's back reference before
 * adding it, so the stored child refers to this workout.
 */
package com.dalroza.zasovin.workout.model.workout;

import com.j256.ormlite.dao.ForeignCollection;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.table.DatabaseTable;
import com.dalroza.zasovin.workout.model.History;
import com.dalroza.zasovin.workout.model.Schedule;

import java.util.Date;
import java.util.Iterator;

@DatabaseTable(tableName = Workout.TABLE_NAME)
public final class Workout {
    public static final String TABLE_NAME = "workouts";

    public static final String FIELD_SCHEDULES = "schedules";
    public static final String FIELD_LAST_DATE = "last_date";
    public static final String FIELD_HISTORY = "history";
    public static final String FIELD_NAME = "name";


    /**
     * Generated by the database when the row is created.
     */
    @DatabaseField(generatedId = true)
    private long mId;

    @DatabaseField(columnName = FIELD_NAME, dataType = DataType.STRING)
    private String mName = "";

    /**
     * Eager, so the schedules are read together with the workout.
     */
    @ForeignCollectionField(eager = true, columnName = FIELD_SCHEDULES)
    private ForeignCollection<Schedule> mSchedule;

    /**
     * Lazy, so history rows are fetched only when the collection is used.
     */
    @ForeignCollectionField(eager = false, columnName = FIELD_HISTORY)
    private ForeignCollection<History> mHistory;

    @DatabaseField(columnName = FIELD_LAST_DATE, dataType = DataType.DATE)
    private Date mLastDate;


    public String getName() {
        return mName;
    }

    public void setName(String name) {
        mName = name;
    }


    public long getId() {
        return mId;
    }

    public ForeignCollection<Schedule> getSchedule() {
        return mSchedule;
    }


    public Date getLastDate() {
        return mLastDate;
    }


    public void setLastDate(Date mLastDate) {
        this.mLastDate = mLastDate;
    }

    public ForeignCollection<History> getHistory() {
        return mHistory;
    }

    /**
     * Sets the back reference first so the added schedule is tied to this workout.
     */
    public void addSchedule(Schedule schedule) {
        schedule.setWorkout(this);
        mSchedule.add(schedule);
    }

    /**
     * Removes only the first schedule whose day matches, comparing int values of the two Integer
     * objects, then stops; a null day throws NullPointerException.
     */
    public void deleteSchedule(Integer day) {
        Iterator<Schedule> iterator = mSchedule.iterator();
        while (iterator.hasNext()) {
            Schedule next = iterator.next();
            if (next.getDay().intValue() == day.intValue()) {
                iterator.remove();
                break;
            }
        }
    }

    /**
     * Sets the back reference before adding, as addSchedule does.
     */
    public void addHistoryItem(History historyItem) {
        historyItem.setWorkout(this);
        mHistory.add(historyItem);
    }

    void removeHistoryItem(History historyItem) {
        mHistory.remove(historyItem);
    }
}
