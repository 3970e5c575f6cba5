/*
 * Supplies ProgramSpec with a single level of 84 daily rows of repetition counts and, unlike the
 * other specs here, a cycle bounds array. Levels come from one row of eleven bounds, and
 * getCyclesBounds also holds eleven values. Timeouts depend on the position of the exercise within
 * the day. Android string resource ids name the program and its texts.
 */
package com.dalroza.zasovin.workout.specs;

import com.dalroza.zasovin.workout.R;

public final class PullUp50Spec extends ProgramSpec {
    @Override
    protected int[] getCyclesBounds() {
        // The values ascend from 0, rising in steps of 6 up to 30 and then in steps of 9 up to 75.
        // All of them are valid day indexes for the 84-row table. For example, getCycleDay(2)
        // returns 12, and getCyclesCount returns 11.
        return new int[]{0, 6, 12, 18, 24, 30, 39, 48, 57, 66, 75};
    }

    @Override
    protected int[][] getLevelsBounds() {
        return new int[][]{
                {4, 5, 8, 11, 15, 20, 25, 30, 35, 40, MAX_INT},
        };
    }

    @Override
    protected int[] getIdentifyLevelDays() {
        // A null here makes calculateLevel use the single bounds row whatever the day.
        return null;
    }

    @Override
    protected int[][][] getArray() {
        // Only one level row exists, so only level 0 and dayIndex 0 to 83 index this table. Every
        // row has five entries.
        return new int[][][]{
                {
                        {2, 7, 5, 5, 7},
                        {3, 8, 6, 6, 8},
                        {4, 9, 6, 6, 8},
                        {5, 9, 7, 7, 9},
                        {5, 10, 8, 8, 10},
                        {6, 10, 8, 8, 12},
                        {4, 9, 6, 6, 9},
                        {5, 9, 7, 7, 9},
                        {6, 10, 8, 8, 10},
                        {6, 11, 8, 8, 11},
                        {7, 12, 10, 10, 12},
                        {8, 14, 11, 11, 14},
                        {2, 3, 2, 2, 3},
                        {2, 3, 2, 2, 4},
                        {3, 4, 2, 2, 4},
                        {3, 4, 3, 3, 4},
                        {3, 5, 3, 3, 5},
                        {4, 5, 4, 4, 6},
                        {3, 5, 3, 3, 5},
                        {4, 6, 4, 4, 6},
                        {5, 7, 5, 5, 6},
                        {5, 8, 5, 5, 8},
                        {6, 9, 6, 6, 8},
                        {6, 9, 6, 6, 10},
                        {6, 8, 6, 6, 8},
                        {6, 9, 6, 6, 9},
                        {7, 10, 6, 6, 9},
                        {7, 10, 7, 7, 10},
                        {8, 11, 8, 8, 10},
                        {9, 11, 9, 9, 11},
                        {8, 11, 8, 8, 10},
                        {9, 12, 9, 9, 11},
                        {9, 13, 9, 9, 12},
                        {10, 14, 10, 10, 13},
                        {11, 15, 10, 10, 13},
                        {11, 15, 11, 11, 13},
                        {12, 16, 11, 11, 15},
                        {12, 16, 12, 12, 16},
                        {13, 17, 13, 13, 16},
                        {12, 16, 12, 12, 15},
                        {13, 16, 12, 12, 16},
                        {13, 17, 13, 13, 16},
                        {14, 19, 13, 13, 19},
                        {14, 19, 14, 14, 19},
                        {15, 20, 14, 14, 20},
                        {16, 20, 16, 16, 20},
                        {16, 21, 16, 16, 20},
                        {17, 22, 16, 16, 21},
                        {16, 18, 15, 15, 17},
                        {16, 20, 16, 16, 19},
                        {17, 21, 16, 16, 20},
                        {17, 22, 17, 17, 22},
                        {18, 23, 18, 18, 22},
                        {19, 25, 18, 18, 24},
                        {19, 26, 18, 18, 25},
                        {19, 27, 19, 19, 26},
                        {20, 28, 20, 20, 28},
                        {20, 25, 19, 19, 23},
                        {22, 25, 21, 21, 25},
                        {23, 26, 23, 23, 25},
                        {24, 27, 24, 24, 26},
                        {25, 28, 24, 24, 27},
                        {25, 29, 25, 25, 28},
                        {26, 29, 25, 25, 29},
                        {26, 30, 26, 26, 30},
                        {26, 32, 26, 26, 32},
                        {23, 27, 22, 22, 26},
                        {24, 28, 24, 24, 28},
                        {25, 29, 24, 24, 29},
                        {26, 30, 25, 25, 30},
                        {26, 31, 25, 25, 31},
                        {26, 31, 26, 26, 26},
                        {27, 31, 26, 26, 32},
                        {28, 32, 26, 26, 32},
                        {28, 34, 27, 27, 34},
                        {25, 28, 24, 24, 27},
                        {25, 29, 25, 25, 28},
                        {25, 30, 25, 25, 29},
                        {26, 31, 25, 25, 31},
                        {26, 32, 26, 26, 31},
                        {27, 32, 26, 26, 26},
                        {27, 34, 26, 26, 33},
                        {28, 34, 26, 26, 34},
                        {29, 35, 27, 27, 35},
                }
        };
    }

    @Override
    protected int calculateTimeout(int level, int dayIndex, int exerciseIndex) {
        // ProgramSpec passes the 0-based position, so exercises numbered 1 to 3 get 120 seconds
        // and numbers 4 and 5 get 150. Level and day are ignored.
        return exerciseIndex >= 3 ? 150 : 120;
    }

    @Override
    public int getExerciseCount() {
        return 1;
    }

    @Override
    public int getNameRes() {
        return R.string.pull_ups_50_name;
    }

    @Override
    public int getRecommendationRes() {
        return R.string.pull_ups_50_recommendation;
    }

    @Override
    public int getDefineLevelMessageRes() {
        return R.string.pull_ups_50_define_level_message;
    }
}
