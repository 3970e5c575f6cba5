/*
 * Holds an exercise's name, description and rest value as an ORMLite row and as a Parcelable.
 * Getters and setters edit the fields in place. equals and hashCode compare only these three
 * values, so stored, parcelled and id-reset copies can be matched in collections. The parcel
 * carries the id too, so an unparcelled exercise still refers to its row.
 */
package com.dalroza.zasovin.workout.model.exercise;

import android.os.Parcel;
import android.os.Parcelable;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * The base exercise row that AbstractExercise delegates to: name, description and the rest after
 * the exercise, in seconds. Equal by value; the id takes no part, so a copy made through resetId
 * still compares equal.
 */
@DatabaseTable(tableName = Exercise.TABLE_NAME)
public class Exercise implements Parcelable
{
    public static final String TABLE_NAME = "exercises";

    public static final String FIELD_ID = "_id";
    public static final String FIELD_NAME = "name";
    public static final String FIELD_DESCRIPTION = "description";
    public static final String FIELD_AFTER = "after";

    @DatabaseField(columnName = FIELD_ID, generatedId = true)
    private long mId;

    @DatabaseField(columnName = FIELD_NAME, dataType = DataType.STRING)
    private String mName;

    @DatabaseField(columnName = FIELD_DESCRIPTION, dataType = DataType.STRING)
    private String mDescription;

    @DatabaseField(columnName = FIELD_AFTER, dataType = DataType.INTEGER)
    private int mAfter;


    /**
     * ORMLite also calls this constructor before it fills the annotated fields from a row.
     */
    public Exercise() {}

    public String getName() {
        return mName;
    }

    public void setName(String name) {
        mName = name;
    }

    public String getDescription() {
        return mDescription;
    }

    public void setDescription(String description) {
        mDescription = description;
    }

    public int getAfter() {
        return mAfter;
    }

    public void setAfter(int after) {
        mAfter = after;
    }

    /**
     * The next create inserts a new row instead of reusing this one.
     */
    public void resetId() {
        // With generatedId, an id of 0 tells ORMLite to let the database assign a new id on
        // create.
        mId = 0;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // Each null string adds 0. For a null name and description with an after of 30, the result
        // is 31 * 961 + 30 = 29821.
        result = prime * result + ((mName == null) ? 0 : mName.hashCode());
        result = prime * result + ((mDescription == null) ? 0 : mDescription.hashCode());
        result = prime * result + mAfter;
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        // getClass is used rather than instanceof, so a subclass instance never equals a plain
        // Exercise, even with the same values.
        if (obj == null || getClass() != obj.getClass())
            return false;
        Exercise other = (Exercise) obj;
        return mAfter == other.mAfter
                && (mName == null ? other.mName == null : mName.equals(other.mName))
                && (mDescription == null ? other.mDescription == null : mDescription.equals(other.mDescription));
    }


    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Write order must match the Parcel constructor: id, name, description, after.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(mId);
        // writeString accepts null and readString returns it as null, so unset names and
        // descriptions survive the round trip.
        dest.writeString(mName);
        dest.writeString(mDescription);
        dest.writeInt(mAfter);
    }

    public Exercise(Parcel source) {
        mId = source.readLong();
        mName = source.readString();
        mDescription = source.readString();
        mAfter = source.readInt();
    }

    public static final Creator<Exercise> CREATOR = new Creator<Exercise>()
    {
        @Override
        public Exercise createFromParcel(Parcel source) {
            return new Exercise(source);
        }

        @Override
        public Exercise[] newArray(int size) {
            return new Exercise[size];
        }
    };
}
