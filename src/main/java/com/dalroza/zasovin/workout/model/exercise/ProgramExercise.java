/*
 * Read-only view of an exercise step's repeats, current approach and timeout.
 */
package com.dalroza.zasovin.workout.model.exercise;

public interface ProgramExercise
{
    int getRepeats();

    int getCurrentApproach();

    int getTimeout();
}
