/*
 * Defines the persisted record of one workout session for ORMLite: a link to its Workout, a start
 * date, a duration string, an ended flag, the last note text and the Note rows that point back to
 * it. Each Note stores this row's id in its parent_history column, and that column is what fills
 * the eager notes collection when a History is read. addNote sets that back-reference before
 * inserting, and compareTo orders sessions newest first.
 */
package com.dalroza.zasovin.workout.model;

import android.support.annotation.NonNull;

import com.j256.ormlite.dao.ForeignCollection;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.table.DatabaseTable;
import com.dalroza.zasovin.workout.model.workout.Workout;

import java.util.Date;

@DatabaseTable(tableName = History.TABLE_NAME)
public final class History implements Comparable<History>
{
    public static final String TABLE_NAME = "history";

    public static final String FIELD_ID = "_id";
    public static final String FIELD_WORKOUT = "workout";
    public static final String FIELD_DATE = "date";
    public static final String FIELD_ENDED = "ended";
    public static final String FIELD_DURATION = "duration";
    public static final String FIELD_LASTNOTE = "last_note";
    public static final String FIELD_NOTES = "notes";

    @DatabaseField(columnName = FIELD_ID, generatedId = true)
    private long mId;

    /**
     * foreignAutoRefresh makes ORMLite load the whole Workout row when a History is read, not just
     * its id.
     */
    @DatabaseField(columnName = FIELD_WORKOUT, foreign = true, foreignAutoRefresh = true)
    private Workout mWorkout;

    /**
     * The column is not null, so a History built through the one-argument constructor needs
     * setDate before it is created in the database.
     */
    @DatabaseField(canBeNull = false, dataType = DataType.DATE, columnName = FIELD_DATE)
    private Date mDate;

    @DatabaseField(canBeNull = true, dataType = DataType.STRING, columnName = FIELD_DURATION)
    private String mDuration;

    @DatabaseField(canBeNull = false, dataType = DataType.BOOLEAN, columnName = FIELD_ENDED)
    private boolean mEnded;

    @DatabaseField(dataType = DataType.STRING, columnName = FIELD_LASTNOTE)
    private String mLastNote;

    /**
     * eager loading fills this collection with every matching Note as soon as the History is
     * queried.
     */
    @ForeignCollectionField(eager = true, columnName = FIELD_NOTES)
    private ForeignCollection<Note> mNotes;


    /**
     * ORMLite builds instances through this no-argument constructor and then fills the annotated
     * fields.
     */
    History() {}

    public History(Workout workout, Date date, String duration, String lastNote, boolean ended) {
        mWorkout = workout;
        mDate = date;
        mDuration = duration;
        mLastNote = lastNote;
        mEnded = ended;
    }

    public History(Workout workout) {
        this(workout, null, null, null, false);
    }

    public Workout getWorkout() {
        return mWorkout;
    }

    public void setWorkout(Workout mWorkout) {
        this.mWorkout = mWorkout;
    }

    public Date getDate() {
        return mDate;
    }

    public void setDate(Date mDate) {
        this.mDate = mDate;
    }

    public boolean isEnded() {
        return mEnded;
    }

    public void setEnded(boolean mEnded) {
        this.mEnded = mEnded;
    }

    public String getDuration() {
        return mDuration;
    }

    public void setDuration(String mDuration) {
        this.mDuration = mDuration;
    }

    public String getLastNote() {
        return mLastNote;
    }

    public void setLastNote(String mLastNote) {
        this.mLastNote = mLastNote;
    }

    public long getId() {
        return mId;
    }

    public ForeignCollection<Note> getNotes() {
        return mNotes;
    }

    /**
     * The parent is set first so that the row inserted through the foreign collection stores this
     * History's id; mNotes must already be assigned by ORMLite, as it is for a History loaded from
     * the database.
     */
    public void addNote(Note note) {
        note.setHistory(this);
        mNotes.add(note);
    }

    public void removeNote(Note note) {
        mNotes.remove(note);
    }


    @Override
    public int compareTo(@NonNull History another) {
        // The arguments are swapped against natural date order, so when this session is later than
        // another the result is negative and it sorts first.
        return another.getDate().compareTo(getDate());
    }
}
