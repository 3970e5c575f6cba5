/*
 * Subclasses supply their tables through the protected abstract getters, and the final public
 * methods turn those tables into exercises, levels and cycle values. getExercises reads one row of
 * reps and pairs each count with a timeout. calculateLevel first picks a row of bounds by day and
 * then a level within that row.
 */
package com.dalroza.zasovin.workout.specs;

import com.dalroza.zasovin.workout.model.exercise.CommonProgramExercise;

import java.util.ArrayList;
import java.util.List;

public abstract class ProgramSpec {
    protected static final int MAX_INT = Integer.MAX_VALUE;

    /**
     * Exercise numbers start at 1, while calculateTimeout receives the 0-based index i. A level or
     * dayIndex outside the table makes the lookup throw ArrayIndexOutOfBoundsException.
     */
    public final List<CommonProgramExercise> getExercises(int level, int dayIndex) {
        int[] reps = getArray()[level][dayIndex];
        List<CommonProgramExercise> exercises = new ArrayList<>();
        for (int i = 0; i < reps.length; i++) {
            int timeout = calculateTimeout(level, dayIndex, i);
            CommonProgramExercise exercise = new CommonProgramExercise(i + 1, reps[i], timeout);
            exercises.add(exercise);
        }
        return exercises;
    }

    /**
     * Row 0 of the level bounds is used when no day bounds exist; otherwise the row chosen by
     * dayIndex is used. For example, day bounds {5, 11, 14, MAX_INT} with dayIndex 12 select row
     * 2.
     */
    public final int calculateLevel(final int dayIndex, int reps) {
        int level;
        final int[][] levelsBounds = getLevelsBounds();
        final int[] daysBounds = getIdentifyLevelDays();
        if (daysBounds == null || daysBounds.length == 0) {
            level = calculateSuitableLevel(levelsBounds[0], reps);
        } else {
            int index = calculateSuitableDayIndex(daysBounds, dayIndex);
            level = calculateSuitableLevel(levelsBounds[index], reps);
        }
        return level;
    }

    public final int getCycleDay(final int cycle) {
        return getCyclesBounds()[cycle];
    }

    public final int getCyclesCount() {
        return getCyclesBounds().length;
    }

    // Index of the first bound that reps does not exceed.
    private int calculateSuitableLevel(final int[] levels, final int reps) {
        int result = 0;
        for (int i = 0; i < levels.length; i++) {
            if (reps <= levels[i]) {
                break;
            } else {
                ++result;
            }
        }
        return result;
    }

    /**
     * This is the same search as calculateSuitableLevel, run over day bounds, so a dayIndex above
     * every bound yields days.length.
     */
    private int calculateSuitableDayIndex(int[] days, final int dayIndex) {
        int index = 0;
        for (int i = 0; i < days.length; i++) {
            if (dayIndex <= days[i]) {
                break;
            } else {
                ++index;
            }
        }
        return index;
    }

    public abstract int getExerciseCount();

    protected abstract int[][][] getArray();

    protected abstract int[][] getLevelsBounds();

    protected abstract int[] getIdentifyLevelDays();

    protected abstract int[] getCyclesBounds();

    protected abstract int calculateTimeout(int level, int dayIndex, int exerciseIndex);

    public abstract int getNameRes();

    public abstract int getRecommendationRes();

    public abstract int getDefineLevelMessageRes();
}
