/*
 * Maps a user-defined exercise to the custom_exercises table, adding an approach count, a between
 * value, a time value and a link to its CustomWorkout. It is Parcelable so it can be saved and
 * restored, for example inside CustomWorkoutData. Equality extends the base check with the three
 * integers, and the parcel reader must consume fields in exactly the order writeToParcel writes
 * them.
 */
package com.dalroza.zasovin.workout.model.exercise;

import android.os.Parcel;
import android.os.Parcelable;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.dalroza.zasovin.workout.model.workout.CustomWorkout;
import com.dalroza.zasovin.workout.orm.dao.CustomExerciseDao;

@DatabaseTable(daoClass = CustomExerciseDao.class, tableName = CustomExercise.TABLE_NAME)
public class CustomExercise extends AbstractExercise implements Parcelable
{
    public static final String TABLE_NAME = "custom_exercises";

    public static final String FIELD_TOUCHES = "touches";

    public static final String FIELD_WORKOUT = "workout";

    public static final String FIELD_BETWEEN = "betweent";

    public static final String FIELD_TIME = "timet";

    @DatabaseField(columnName = FIELD_WORKOUT, foreign = true, foreignAutoRefresh = true)
    private CustomWorkout mWorkout;

    /**
     * Starts at 1 and keeps that value until a setter or a database read replaces it.
     */
    @DatabaseField(columnName = FIELD_TOUCHES, dataType = DataType.INTEGER)
    private int mApproaches = 1;

    @DatabaseField(columnName = FIELD_BETWEEN, dataType = DataType.INTEGER)
    private int mBetween;

    @DatabaseField(columnName = FIELD_TIME, dataType = DataType.INTEGER)
    private int mTime;


    public CustomExercise() {}

    public int getApproaches() {
        return mApproaches;
    }

    public void setApproaches(int touches) {
        mApproaches = touches;
    }

    public int getBetween() {
        return mBetween;
    }

    public void setBetween(int between) {
        mBetween = between;
    }

    public void setWorkout(CustomWorkout workout) {
        mWorkout = workout;
    }

    @Override
    public int hashCode() {
        // Each field is folded in as result times 31 plus the field; for a base hash of 31 with
        // approaches 1 and the other two values 0, the result is (31*31+1)*31*31.
        int result = super.hashCode();
        final int prime = 31;
        result = prime * result + mApproaches;
        result = prime * result + mBetween;
        result = prime * result + mTime;

        return result;
    }

    @Override
    public boolean equals (Object obj) {
        // super.equals has already returned false for null or for another class, so the cast below
        // cannot fail.
        if(!super.equals(obj))
            return false;
        CustomExercise ex = (CustomExercise)obj;
        return (mApproaches == ex.mApproaches && mTime == ex.mTime && mBetween == ex.mBetween);
    }


    @Override
    public int describeContents() {
        // No file descriptors are written, so the flag mask is 0.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order is id, between, time, approaches, then the base exercise, and the Parcel
        // constructor reads them back in that order.
        dest.writeLong(mId);
        dest.writeInt(mBetween);
        dest.writeInt(mTime);
        dest.writeInt(mApproaches);
        // writeParcelable stores the class name before the data, so Exercise must itself be
        // Parcelable.
        dest.writeParcelable(mBaseExercise, 0);
    }

    public CustomExercise(Parcel source) {
        mId = source.readLong();
        mBetween = source.readInt();
        mTime = source.readInt();
        mApproaches = source.readInt();
        // The Exercise class loader is passed so the class named in the parcel can be found during
        // restore.
        mBaseExercise = source.readParcelable(Exercise.class.getClassLoader());
    }

    /**
     * Android looks up this CREATOR field by name, and typed-list reads such as
     * createTypedArrayList use it to rebuild each element.
     */
    public static final Creator<CustomExercise> CREATOR = new Creator<CustomExercise>()
    {
        @Override
        public CustomExercise createFromParcel(Parcel source) {
            return new CustomExercise(source);
        }

        @Override
        public CustomExercise[] newArray(int size) {
            return new CustomExercise[size];
        }
    };
}
