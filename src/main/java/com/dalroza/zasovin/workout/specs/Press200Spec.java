/*
 * Supplies ProgramSpec with a three-level table of 18 daily rows of repetition counts, one row of
 * level bounds used on every day, a fixed 60-second timeout for each exercise, and Android string
 * resource ids. ProgramSpec.calculateLevel turns a test result into a level through
 * getLevelsBounds. ProgramSpec.getExercises then reads getArray()[level][dayIndex] and asks
 * calculateTimeout for each entry. Cycle bounds and level-test days are both null.
 */
package com.dalroza.zasovin.workout.specs;

import com.dalroza.zasovin.workout.R;

public final class Press200Spec extends ProgramSpec {
    /**
     * calculateTimeout returns this rest length for every exercise, whatever the level, day or
     * position.
     */
    private static final int TIMEOUT = 60;

    @Override
    protected int[] getCyclesBounds() {
        return null;
    }

    @Override
    protected int[][] getLevelsBounds() {
        // calculateLevel uses this single row on every day because getIdentifyLevelDays is null.
        // Reps up to 10 give level 0, 11 to 20 give level 1, and 21 or more give level 2. For
        // example, 15 fails 15 <= 10 and passes 15 <= 20, which gives 1.
        return new int[][] {
                {10, 20, MAX_INT}
        };
    }

    @Override
    protected int[] getIdentifyLevelDays() {
        return null;
    }

    @Override
    protected int[][][] getArray() {
        // The table is indexed [level][dayIndex][exercise], and each level holds 18 rows. Days 13,
        // 14, 16 and 17 have eight entries and the other days have five, so getExercises returns
        // that many exercises. A new array is built on each call.
        return new int[][][]{
                {
                        {3, 4, 3, 3, 5},
                        {5, 6, 3, 5, 6},
                        {6, 7, 6, 6, 8},
                        {6, 9, 6, 6, 9},
                        {7, 9, 6, 6, 11},
                        {8, 12, 8, 8, 12},
                        {15, 18, 11, 11, 14},
                        {15, 18, 12, 12, 18},
                        {17, 20, 14, 14, 20},
                        {18, 21, 17, 15, 24},
                        {21, 24, 18, 18, 27},
                        {24, 27, 20, 20, 30},
                        {26, 30, 23, 23, 30},
                        {15, 15, 20, 20, 15, 15, 15, 38},
                        {18, 18, 22, 22, 18, 18, 15, 45},
                        {38, 45, 30, 32, 60},
                        {21, 21, 23, 23, 21, 21, 15, 66},
                        {20, 20, 26, 26, 24, 24, 21, 75},
                },
                {
                        {9, 9, 6, 6, 8},
                        {9, 12, 9, 9, 10},
                        {12, 15, 11, 11, 15},
                        {14, 17, 12, 12, 17},
                        {15, 18, 14, 14, 20},
                        {18, 20, 15, 15, 23},
                        {18, 25, 19, 19, 25},
                        {21, 28, 21, 21, 28},
                        {24, 32, 23, 23, 32},
                        {27, 33, 24, 24, 38},
                        {20, 38, 30, 30, 42},
                        {35, 42, 25, 25, 50},
                        {42, 52, 38, 33, 52},
                        {27, 27, 30, 30, 21, 21, 24, 60},
                        {26, 26, 30, 30, 26, 26, 30, 67},
                        {60, 75, 38, 35, 75},
                        {30, 30, 35, 35, 30, 30, 27, 80},
                        {33, 33, 45, 45, 34, 34, 27, 90},
                },
                {
                        {15, 18, 10, 10, 14},
                        {15, 18, 15, 15, 18},
                        {17, 22, 14, 14, 20},
                        {21, 21, 15, 15, 22},
                        {21, 24, 18, 18, 26},
                        {24, 25, 21, 21, 30},
                        {21, 27, 21, 21, 30},
                        {30, 38, 23, 23, 38},
                        {33, 42, 30, 30, 45},
                        {32, 38, 32, 32, 48},
                        {38, 45, 38, 38, 54},
                        {45, 50, 45, 45, 60},
                        {54, 60, 45, 36, 60},
                        {30, 30, 36, 36, 27, 27, 33, 70},
                        {30, 30, 36, 36, 30, 30, 40, 75},
                        {70, 80, 52, 45, 85},
                        {33, 33, 45, 45, 36, 36, 32, 90},
                        {39, 39, 50, 50, 39, 39, 33, 105},
                }
        };
    }

    @Override
    public int getExerciseCount() {
        return 1;
    }

    @Override
    protected int calculateTimeout(int level, int day, int exercise) {
        return TIMEOUT;
    }

    @Override
    public int getNameRes() {
        return R.string.press_200_name;
    }

    @Override
    public int getRecommendationRes() {
        return R.string.press_200_recommendation;
    }

    @Override
    public int getDefineLevelMessageRes() {
        return R.string.press_200_define_level_message;
    }
}
