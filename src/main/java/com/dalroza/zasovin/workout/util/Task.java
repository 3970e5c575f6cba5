/*
 * Unit of work with one no-argument execute method, run as a ParentTask child.
 */
package com.dalroza.zasovin.workout.util;

public interface Task {
    void execute();
}
