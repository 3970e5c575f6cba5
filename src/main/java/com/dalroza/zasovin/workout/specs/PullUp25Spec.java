/*
 * Supplies ProgramSpec with a three-level table of 18 daily rows of repetition counts, a 75-second
 * timeout for every exercise, and Android string resource ids. Unlike the other specs here, its
 * level test depends on the day. getIdentifyLevelDays returns four day bounds, getLevelsBounds
 * returns a matching row of rep bounds for each, and ProgramSpec.calculateLevel combines the two.
 * Cycle bounds are null.
 */
package com.dalroza.zasovin.workout.specs;

import com.dalroza.zasovin.workout.R;

public final class PullUp25Spec extends ProgramSpec {
    private static final int TIMEOUT = 75;

    /**
     * These are the day windows for the level test. A dayIndex up to 5 uses levelsBounds row 0, 6
     * to 11 uses row 1, 12 to 14 uses row 2, and 15 or later uses row 3. The four entries match
     * the four rows of levelsBounds.
     */
    private int[] daysBounds = {5, 11, 14, MAX_INT};
    /**
     * Each row yields level 0, 1 or 2, matching the three levels in getArray. For example,
     * dayIndex 12 with 8 reps picks {7, 9, MAX_INT}; 8 fails 8 <= 7 and passes 8 <= 9, which gives
     * level 1.
     */
    private int[][] levelsBounds = {
            {1, 3, MAX_INT},
            {4, 6, MAX_INT},
            {7, 9, MAX_INT},
            {11, 14, MAX_INT}
    };

    @Override
    protected int[] getCyclesBounds() {
        return null;
    }

    @Override
    protected int[][] getLevelsBounds() {
        // This returns the field itself, so any writes to the returned array would change later
        // level tests.
        return levelsBounds;
    }

    @Override
    protected int[] getIdentifyLevelDays() {
        return daysBounds;
    }

    @Override
    protected int[][][] getArray() {
        // The table is indexed [level][dayIndex][exercise] with 18 rows per level. In level 0, the
        // first day has three entries and the second has four; every other row in the table has
        // five.
        return new int[][][]{
                {
                        {1, 1,  1},
                        {1, 1,  1,  1},
                        {1, 1,  1,  1,  1},
                        {1, 1,  1,  1,  1},
                        {1, 1,  1,  1,  1},
                        {1, 1,  1,  1,  1},
                        {2, 2,  1,  1,  2},
                        {2, 2,  2,  2,  3},
                        {2, 2,  2,  2,  2},
                        {2, 2,  2,  2,  3},
                        {2, 3,  2,  2,  3},
                        {3, 3,  2,  2,  5},
                        {3, 4,  3,  3,  3},
                        {2, 2,  2,  2,  4},
                        {2, 2,  2,  2,  5},
                        {4, 7,  4,  3,  7},
                        {2, 3,  2,  2,  8},
                        {2, 3,  3,  3,  9},
                },
                {
                        {1,  1,  1,  1,  1},
                        {1,  1,  1,  1,  1},
                        {1,  2,  1,  1,  2},
                        {1,  2,  1,  1,  2},
                        {2,  2,  2,  2,  1},
                        {2,  2,  2,  2,  2},
                        {2,  3,  2,  2,  3},
                        {3,  4,  3,  3,  4},
                        {3,  4,  3,  3,  4},
                        {3,  4,  3,  3,  4},
                        {4,  5,  4,  4,  5},
                        {4,  5,  5,  5,  6},
                        {5,  6,  4,  4,  6},
                        {3,  3,  2,  2,  7},
                        {3,  4,  3,  3,  7},
                        {6,  10, 4,  4,  9},
                        {2,  4,  4,  4,  10},
                        {4,  5,  4,  4,  11},
                },
                {
                        {1,  2,  2,  1,  2},
                        {1,  2,  2,  1,  3},
                        {2,  2,  2,  1,  3},
                        {1,  2,  2,  1,  2},
                        {3,  3,  2,  2,  3},
                        {2,  3,  3,  2,  3},
                        {2,  3,  3,  2,  3},
                        {3,  4,  4,  4,  4},
                        {4,  5,  4,  4,  5},
                        {4,  5,  4,  4,  6},
                        {5,  6,  5,  5,  7},
                        {6,  6,  5,  5,  7},
                        {6,  7,  5,  5,  7},
                        {3,  4,  3,  4,  8},
                        {3,  4,  3,  5,  9},
                        {9,  5,  6,  5,  10},
                        {3,  5,  5,  4,  11},
                        {5,  6,  5,  4,  12},
                }

        };
    }

    @Override
    public int getExerciseCount() {
        return 1;
    }

    @Override
    protected int calculateTimeout(int level, int dayIndex, int exerciseIndex) {
        return TIMEOUT;
    }

    @Override
    public int getNameRes() {
        return R.string.pull_ups_25_name;
    }

    @Override
    public int getRecommendationRes() {
        return R.string.pull_ups_25_recommendation;
    }

    @Override
    public int getDefineLevelMessageRes() {
        return R.string.pull_ups_25_define_level_message;
    }
}
