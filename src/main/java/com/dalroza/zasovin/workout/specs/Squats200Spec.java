/*
 * Supplies ProgramSpec with the same layout as Press200Spec: three levels of 18 daily rows, one
 * row of level bounds for all days, a fixed 60-second timeout, and Android string resource ids.
 * calculateLevel maps a test result to a level. getExercises then reads
 * getArray()[level][dayIndex] and asks calculateTimeout for each entry. Cycle bounds and
 * level-test days are null.
 */
package com.dalroza.zasovin.workout.specs;

import com.dalroza.zasovin.workout.R;

public final class Squats200Spec extends ProgramSpec {
    /**
     * calculateTimeout uses this for every exercise, regardless of level, day or position.
     */
    private static final int TIMEOUT = 60;

    @Override
    protected int[] getCyclesBounds() {
        return null;
    }

    @Override
    protected int[][] getLevelsBounds() {
        // Reps up to 10 give level 0, 11 to 20 give level 1, and 21 or more give level 2. For
        // example, 20 fails 20 <= 10 and passes 20 <= 20, so a result exactly on a bound stays in
        // the lower level.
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
        // The table is indexed [level][dayIndex][exercise] with 18 rows per level. Days 13, 14, 16
        // and 17 hold eight entries and the other days hold five, and getExercises numbers them
        // from 1. A new array is built on every call.
        return new int[][][]{
                {
                        {3, 4, 3, 3, 5},
                        {5, 5, 3, 5, 5},
                        {5, 6, 5, 5, 7},
                        {6, 8, 5, 5, 8},
                        {6, 8, 5, 5, 10},
                        {7, 11, 7, 7, 11},
                        {13, 16, 10, 10, 13},
                        {13, 16, 11, 11, 16},
                        {15, 18, 13, 13, 18},
                        {16, 19, 15, 13, 22},
                        {19, 22, 16, 16, 24},
                        {22, 24, 18, 18, 27},
                        {23, 27, 21, 21, 27},
                        {13, 13, 18, 18, 13, 13, 13, 34},
                        {16, 16, 20, 20, 16, 16, 13, 40},
                        {34, 40, 27, 20, 54},
                        {19, 19, 21, 21, 19, 19, 13, 59},
                        {18, 18, 23, 23, 22, 22, 19, 67},
                },
                {
                        {8, 8, 5, 5, 7},
                        {8, 11, 8, 8, 9},
                        {11, 13, 10, 10, 13},
                        {13, 15, 11, 11, 15},
                        {13, 15, 13, 13, 18},
                        {16, 18, 13, 13, 21},
                        {16, 22, 17, 17, 22},
                        {19, 25, 19, 19, 25},
                        {22, 29, 20, 21, 29},
                        {24, 30, 22, 22, 34},
                        {27, 34, 27, 27, 38},
                        {31, 38, 31, 21, 45},
                        {38, 47, 34, 30, 47},
                        {24, 24, 27, 27, 19, 19, 22, 54},
                        {23, 23, 27, 27, 23, 23, 27, 60},
                        {54, 67, 34, 31, 67},
                        {27, 27, 31, 31, 27, 27, 24, 72},
                        {30, 30, 40, 40, 31, 31, 24, 80}
                },
                {
                        {13, 16, 9, 9, 13},
                        {13, 16, 13, 16, 16},
                        {15, 20, 13, 13, 18},
                        {19, 19, 13, 13, 20},
                        {19, 19, 16, 16, 23},
                        {22, 23, 19, 19, 27},
                        {19, 24, 19, 19, 27},
                        {27, 34, 21, 21, 34},
                        {30, 38, 27, 27, 40},
                        {29, 34, 29, 39, 43},
                        {34, 40, 34, 34, 49},
                        {40, 45, 40, 40, 54},
                        {49, 54, 40, 32, 54},
                        {27, 27, 32, 32, 24, 24, 30, 63},
                        {27, 27, 32, 32, 27, 27, 36, 67},
                        {63, 76, 47, 40, 76},
                        {30, 30, 40, 40, 32, 32, 29, 81},
                        {35, 35, 45, 45, 35, 35, 30, 100},
                }
        };
    }

    @Override
    protected int calculateTimeout(int level, int dayIndex, int exerciseIndex) {
        // Level, day and position are all ignored.
        return TIMEOUT;
    }

    @Override
    public int getExerciseCount() {
        return 1;
    }

    @Override
    public int getNameRes() {
        return R.string.squats_200_name;
    }

    @Override
    public int getRecommendationRes() {
        return R.string.squats_200_recommendation;
    }

    @Override
    public int getDefineLevelMessageRes() {
        return R.string.squats_200_define_level_message;
    }
}
