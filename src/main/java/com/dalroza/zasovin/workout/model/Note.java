/*
 * Maps one note taken during a session to the notes table. The exercise name, note text and time
 * label are all not-null columns, and parent_history holds the foreign id of the owning History.
 */
package com.dalroza.zasovin.workout.model;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = Note.TABLE_NAME)
public final class Note
{
    public static final String TABLE_NAME = "notes";

    public static final String FIELD_ID = "_id";
    public static final String FIELD_HISTORY = "parent_history";
    public static final String FIELD_EXERCISE = "exercise";
    public static final String FIELD_NOTE = "note";
    /**
     * This column name stays private because no query outside the class refers to it.
     */
    private static final String FIELD_TIME_LABEL = "time_label";

    @DatabaseField(columnName = FIELD_ID, generatedId = true)
    private long id;

    /**
     * This column is the key that History's notes collection follows, so a note whose history is
     * unset is never found through any History.
     */
    @DatabaseField(columnName = FIELD_HISTORY, foreign = true, foreignAutoRefresh = true)
    private History mParentHistory;

    @DatabaseField(dataType = DataType.STRING, columnName = FIELD_EXERCISE, canBeNull = false)
    private String mAppropriateExerciseName;

    @DatabaseField(dataType = DataType.STRING, columnName = FIELD_NOTE, canBeNull = false)
    private String mNote;

    @DatabaseField(dataType = DataType.STRING, columnName = FIELD_TIME_LABEL, canBeNull = false)
    private String mTimeLabel;


    /**
     * ORMLite uses this no-argument constructor when it reads rows.
     */
    Note() {}

    public Note(History history, String appropriateExerciseName, String note, String timeLabel) {
        mParentHistory = history;
        mAppropriateExerciseName = appropriateExerciseName;
        mNote = note;
        mTimeLabel = timeLabel;
    }

    public History getParentHistory() {
        return mParentHistory;
    }

    /**
     * History.addNote calls this before inserting, so the note is stored under that session.
     */
    public void setHistory(History parentHistory) {
        mParentHistory = parentHistory;
    }

    public String getAppropriateExerciseName() {
        return mAppropriateExerciseName;
    }

    public void setAppropriateExerciseName(String appropriateExerciseName) {
        mAppropriateExerciseName = appropriateExerciseName;
    }

    public String getNote() {
        return mNote;
    }

    public String getTimeLabel() {
        return mTimeLabel;
    }

    public long getId() {
        return id;
    }
}
