/*
 * Base for exercise rows that share one Exercise record through a unique foreign column. Name,
 * description and the after value are read from and written to that Exercise, so every delegating
 * accessor needs mBaseExercise set. Equality and hashing look only at the base exercise, never at
 * the generated id.
 */
package com.dalroza.zasovin.workout.model.exercise;

import com.j256.ormlite.field.DatabaseField;

public abstract class AbstractExercise
{
    public static final String FIELD_ID = "_id";
    public static final String FIELD_EXERCISE = "exercise";

    @DatabaseField(columnName = FIELD_ID, generatedId = true)
    protected long mId;

    /**
     * unique keeps an Exercise row tied to at most one row of the subclass table;
     * foreignAutoCreate inserts the Exercise when this row is created if the Exercise has no id
     * yet.
     */
    @DatabaseField(columnName = FIELD_EXERCISE, foreign = true, foreignAutoCreate = true,
            foreignAutoRefresh = true, unique = true)
    protected Exercise mBaseExercise;


    public String getName() {
        return mBaseExercise.getName();
    }

    public void setName(String name) {
        mBaseExercise.setName(name);
    }

    public String getDescription() {
        return mBaseExercise.getDescription();
    }

    public void setDescription(String description) {
        mBaseExercise.setDescription(description);
    }

    public int getAfter() {
        return mBaseExercise.getAfter();
    }

    public void setAfter(int after) {
        mBaseExercise.setAfter(after);
    }

    public Exercise getBaseExercise() {
        return mBaseExercise;
    }

    public void setBaseExercise(Exercise baseExercise) {
        mBaseExercise = baseExercise;
    }

    /**
     * With generated ids, ORMLite treats 0 as unset, so after this a create inserts a new row, and
     * the base exercise is asked to reset its own id as well.
     */
    public void resetId() {
        mBaseExercise.resetId();
        mId = 0;
    }

    public long getId() {
        return mId;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // Gives 31 plus the base exercise's hash, or 31 when there is none, so equal objects hash
        // alike.
        result = prime * result + ((mBaseExercise == null) ? 0 : mBaseExercise.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        // Comparing exact classes means instances of two different subclasses are never equal,
        // even when they share a base exercise.
        if (getClass() != obj.getClass())
            return false;
        AbstractExercise other = (AbstractExercise) obj;
        if (mBaseExercise == null) {
            if (other.mBaseExercise != null)
                return false;
        } else if (!mBaseExercise.equals(other.mBaseExercise))
            return false;
        return true;
    }
}
