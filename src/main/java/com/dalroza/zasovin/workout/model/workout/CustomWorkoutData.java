package com.dalroza.zasovin.workout.model.workout;

import android.os.Parcel;
import android.os.Parcelable;

import com.dalroza.zasovin.workout.model.Schedule;
import com.dalroza.zasovin.workout.model.exercise.CustomExercise;

import java.util.List;

/**
 * Wrapper for data, which is
 * to be save/restore.
 *
 * Contains all CustomWorkout instance's
 * data in for accessing without DB
 */
public class CustomWorkoutData implements Parcelable
{
    Long mId;
    String mName;
    /**
     * Holds the workout's temp lists themselves, not copies.
     */
    List<CustomExercise> mExercises;
    List<Schedule> mSchedule;

    public CustomWorkoutData(CustomWorkout customWorkout) {
        mId = customWorkout.getId();
        mName = customWorkout.getName();
        mExercises = customWorkout.getTempExercises();
        mSchedule = customWorkout.getTempSchedule();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeLong(mId);
        parcel.writeString(mName);
        parcel.writeTypedList(mExercises);
        parcel.writeTypedList(mSchedule);
    }

    public static final Parcelable.Creator<CustomWorkoutData> CREATOR =
            new Parcelable.Creator<CustomWorkoutData>() {
                @Override
                public CustomWorkoutData createFromParcel(Parcel parcel) {
                    return new CustomWorkoutData(parcel);
                }

                @Override
                public CustomWorkoutData[] newArray(int i) {
                    return new CustomWorkoutData[i];
                }
            };

    /* Parcelable constructor*/
    public CustomWorkoutData(Parcel source) {
        // The restored exercises have no workout link until CustomWorkout.setData or the
        // CustomWorkout(CustomWorkoutData) constructor sets it again. A list parcelled as null is
        // restored as null.
        mId = source.readLong();
        mName = source.readString();
        mExercises = source.createTypedArrayList(CustomExercise.CREATOR);
        mSchedule = source.createTypedArrayList(Schedule.CREATOR);
    }
}
