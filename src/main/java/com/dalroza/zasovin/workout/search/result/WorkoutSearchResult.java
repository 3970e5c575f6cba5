/*
 * Search result that copies a workout's id and name at construction instead of keeping the
 * workout, and parcels them after the base label.
 */
package com.dalroza.zasovin.workout.search.result;

import android.content.Context;
import android.os.Parcel;

import com.dalroza.zasovin.workout.model.workout.AbstractWorkout;

public class WorkoutSearchResult extends BaseSearchResult {

    private long mId;
    private String mName;

    public WorkoutSearchResult(AbstractWorkout workout,
                               Context context,
                               String label) {
        super(context, label);
        // These are copies taken now, so later renames of the workout do not show up in this
        // result.
        mId = workout.getId();
        mName = workout.getName();
    }

    public WorkoutSearchResult(Parcel parcel) {
        super(parcel);
        // Must read in the order writeToParcel writes: the long id, then the name, after the label
        // read by super.
        mId = parcel.readLong();
        mName = parcel.readString();
    }

    @Override
    public String getName() {
        return mName;
    }

    @Override
    public long getId() {
        return mId;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // The order here defines the parcel layout that the parcel constructor reads back.
        dest.writeLong(mId);
        dest.writeString(mName);
    }

    public static final Creator<WorkoutSearchResult> CREATOR = new Creator<WorkoutSearchResult>() {
        @Override
        public WorkoutSearchResult createFromParcel(Parcel source) {
            return new WorkoutSearchResult(source);
        }

        @Override
        public WorkoutSearchResult[] newArray(int size) {
            return new WorkoutSearchResult[size];
        }
    };
}
