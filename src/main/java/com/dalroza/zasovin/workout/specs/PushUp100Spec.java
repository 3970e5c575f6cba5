/*
 * Supplies ProgramSpec with a three-level table of 18 daily rows of repetition counts, one row of
 * level bounds for all days, a fixed 60-second timeout, and Android string resource ids.
 * calculateLevel places a test result into level 0, 1 or 2. getExercises turns one row of the
 * table into numbered exercises. Cycle bounds and level-test days are null.
 */
package com.dalroza.zasovin.workout.specs;

import com.dalroza.zasovin.workout.R;

public final class PushUp100Spec extends ProgramSpec {
    /**
     * calculateTimeout returns this for every level, day and position.
     */
    private static final int TIMEOUT = 60;

    @Override
    protected int[] getCyclesBounds() {
        return null;
    }

    @Override
    protected int[][] getLevelsBounds() {
        // Reps up to 5 give level 0, 6 to 10 give level 1, and 11 or more give level 2. For
        // example, 7 fails 7 <= 5 and passes 7 <= 10, which gives 1.
        return new int[][] {
                {5, 10, MAX_INT}
        };
    }

    @Override
    protected int[] getIdentifyLevelDays() {
        return null;
    }

    @Override
    protected int[][][] getArray() {
        // Row lengths differ by day and level. Most days have five entries. Day 13 has seven
        // entries in level 0 but eight in levels 1 and 2, day 14 has eight, and days 16 and 17
        // have nine. getExercises returns one exercise per entry, and in each of the longer rows
        // the last entry is the largest.
        return new int[][][] {
                {
                        {2, 3, 2, 2, 3},
                        {3, 4, 2, 3, 4},
                        {4, 5, 4, 4, 5},
                        {4, 6, 4, 4, 6},
                        {5, 6, 4, 4, 7},
                        {5, 7, 5, 5, 8},
                        {10, 12, 7, 7, 9},
                        {10, 12, 8, 8, 12},
                        {11, 13, 9, 9, 13},
                        {12, 14, 11, 9, 16},
                        {14, 16, 12, 12, 18},
                        {16, 18, 13, 13, 20},
                        {17, 19, 15, 15, 20},
                        {10, 10, 13, 13, 10, 10, 25},
                        {13, 13, 15, 15, 12, 12, 10, 30},
                        {25, 30, 20, 15, 40},
                        {14, 14, 15, 15, 14, 14, 10, 10, 44},
                        {13, 13, 17, 17, 16, 16, 14, 14, 50}
                },
                {
                        {6, 6, 4, 4, 5},
                        {6, 8, 6, 6, 7},
                        {8, 10, 7, 7, 10},
                        {9, 11, 8, 8, 11},
                        {10, 12, 9, 9, 13},
                        {12, 13, 10, 10, 15},
                        {12, 17, 13, 13, 17},
                        {14, 19, 14, 14, 19},
                        {16, 21, 15, 15, 21},
                        {18, 22, 16, 16, 25},
                        {20, 25, 20, 20, 28},
                        {23, 28, 23, 23, 33},
                        {28, 35, 25, 22, 35},
                        {18, 18, 20, 20, 14, 14, 16, 40},
                        {18, 18, 20, 20, 17, 17, 20, 45},
                        {40, 50, 25, 25, 50},
                        {20, 20, 23, 23, 20, 20, 18, 18, 53},
                        {22, 22, 30, 30, 25, 25, 18, 18, 55}
                },
                {
                        {10, 12, 7, 7, 9},
                        {10, 12, 8, 8, 12},
                        {11, 15, 9, 9, 13},
                        {14, 14, 10, 10, 15},
                        {14, 16, 12, 12, 17},
                        {16, 17, 14, 14, 20},
                        {14, 18, 14, 14, 20},
                        {20, 25, 15, 15, 25},
                        {22, 30, 20, 20, 28},
                        {21, 25, 21, 21, 32},
                        {25, 29, 25, 25, 36},
                        {29, 33, 29, 29, 40},
                        {36, 40, 30, 24, 40},
                        {19, 19, 22, 22, 18, 18, 22, 45},
                        {20, 20, 24, 24, 20, 20, 22, 50},
                        {45, 55, 35, 30, 55},
                        {22, 22, 30, 30, 24, 24, 18, 18, 58},
                        {26, 26, 33, 33, 26, 26, 22, 22, 60}
                }
        };
    }

    @Override
    public int getExerciseCount() {
        return 1;
    }

    @Override
    protected int calculateTimeout(int level, int dayIndex, int exerciseIndex) {
        // Level, day and position are all ignored.
        return TIMEOUT;
    }

    @Override
    public int getNameRes() {
        return R.string.push_ups_name;
    }

    @Override
    public int getRecommendationRes() {
        return R.string.push_ups_recommendation;
    }

    @Override
    public int getDefineLevelMessageRes() {
        return R.string.push_ups_define_level_message;
    }
}
