/*
 * Callback contract with one method, onNext, taking no arguments and returning nothing.
 */
package com.dalroza.zasovin.workout.util;

public interface WorkoutProcessListener {
    void onNext();
}
