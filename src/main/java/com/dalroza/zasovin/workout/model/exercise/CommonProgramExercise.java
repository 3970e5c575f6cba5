/*
 * Holds a program exercise's current approach, repeat count and timeout as fixed values set once
 * through the constructor.
 */
package com.dalroza.zasovin.workout.model.exercise;

public class CommonProgramExercise implements ProgramExercise
{
    private int mCurrentTouch;
    private int mRepeats;
    private int mTimeout;

    public CommonProgramExercise(int currentTouch, int repeats, int timeout) {
        mCurrentTouch = currentTouch;
        mRepeats = repeats;
        mTimeout = timeout;
    }

    @Override
    public int getRepeats() {
        return mRepeats;
    }

    @Override
    public int getCurrentApproach() {
        // The constructor's currentTouch argument is what this getter returns.
        return mCurrentTouch;
    }

    @Override
    public int getTimeout() {
        return mTimeout;
    }
}
