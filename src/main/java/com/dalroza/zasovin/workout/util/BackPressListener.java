/*
 * Callback contract with one method, onBackPressed, taking no arguments and returning nothing.
 */
package com.dalroza.zasovin.workout.util;

public interface BackPressListener {
    void onBackPressed();
}
