/*
 * Maps one scheduled weekday of a workout onto an ORMLite table row and carries it between
 * components as a Parcelable. The row links to its workout through a foreign column, but a parcel
 * carries only the id and the day, so an unparcelled Schedule has no workout until setWorkout is
 * called.
 */
package com.dalroza.zasovin.workout.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.dalroza.zasovin.workout.model.workout.Workout;

/**
 * One weekday of a workout's schedule, stored in the "schedules" table. The day is a
 * Calendar.DAY_OF_WEEK value. Schedules are equal by day, so a parcelled copy matches the stored row.
 */
@DatabaseTable(tableName = Schedule.TABLE_NAME)
public final class Schedule implements Parcelable
{
    public static final String TABLE_NAME = "schedules";

    public static final String FIELD_ID = "_id";
    public static final String FIELD_WORKOUT = "workout";
    public static final String FIELD_DAY = "day";

    @DatabaseField(columnName = FIELD_ID, generatedId = true)
    private long mId;

    @DatabaseField(columnName = FIELD_WORKOUT, foreign = true)
    private Workout mWorkout;

    @DatabaseField(columnName = FIELD_DAY, dataType = DataType.INTEGER_OBJ)
    private Integer mDay;


    /**
     * ORMLite builds rows through this no-argument constructor and then fills the annotated
     * fields.
     */
    Schedule() {}

    public Schedule(Integer day) {
        mDay = day;
    }

    public long getId() {
        return mId;
    }

    public Integer getDay() {
        return mDay;
    }

    public void setWorkout(Workout workout) {
        mWorkout = workout;
    }

    @Override
    public int hashCode() {
        // Uses only the day, matching equals: a null day hashes to 0, and Schedule(2) hashes to 2
        // whatever its id.
        return (mDay == null) ? 0 : mDay.hashCode();
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null || getClass() != obj.getClass())
            return false;
        Schedule other = (Schedule) obj;
        // Two null days are equal, and ids and workouts are ignored, so rows 5 and 9 that both
        // hold day 2 compare equal.
        return (mDay == null) ? other.mDay == null : mDay.equals(other.mDay);
    }


    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Write order must match the Parcel constructor: id, day. mWorkout is not written.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(mId);
        dest.writeValue(mDay);
    }

    public Schedule(Parcel source) {
        mId = source.readLong();
        // writeValue records a null day as well, so a schedule without a day comes back with a
        // null day and the cast does not fail.
        mDay = (Integer) source.readValue(Integer.class.getClassLoader());
    }

    public static final Creator<Schedule> CREATOR = new Creator<Schedule>()
    {
        @Override
        public Schedule createFromParcel(Parcel source) {
            return new Schedule(source);
        }

        @Override
        public Schedule[] newArray(int size) {
            return new Schedule[size];
        }
    };
}
