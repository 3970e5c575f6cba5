/*
 * Checks how ProgramWorkout turns a current day into a week, a test result into a level and a day,
 * and when it counts as finished, for a weekly and a cyclic program built in memory. Expected
 * exercises are read straight from the program's spec for a level and day. They are compared with
 * getExercises as lists of repeat counts.
 */
package com.dalroza.zasovin.workout.model.workout;

import com.dalroza.zasovin.workout.AppTest;
import com.dalroza.zasovin.workout.model.exercise.CommonProgramExercise;
import com.dalroza.zasovin.workout.specs.SpecFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Day, week, level and finish of the weekly and the cyclic programs, set up as DataBaseHelper
 * seeds them.
 */
@RunWith(RobolectricTestRunner.class)
public class ProgramWorkoutTest extends AppTest {

    /**
     * Three days a week for six weeks makes 18 days, numbered 0 to 17.
     */
    private static ProgramWorkout weekly(String key) {
        ProgramWorkout program = new ProgramWorkout();
        program.setProgramType(ProgramWorkout.PROGRAM_TYPE_WEEKLY);
        program.setDayCount(3);
        program.setWeekCount(6);
        program.setProgramSpecKey(key);
        return program;
    }

    /**
     * 84 days, all driven from the pull-up spec.
     */
    private static ProgramWorkout cyclic() {
        ProgramWorkout program = new ProgramWorkout();
        program.setProgramType(ProgramWorkout.PROGRAM_TYPE_CYCLIC);
        program.setDayCount(84);
        program.setProgramSpecKey(SpecFactory.PULL_UP_50);
        return program;
    }

    /**
     * Reduces sets to their repeat counts so two set lists compare by value.
     */
    private static List<Integer> reps(List<CommonProgramExercise> sets) {
        List<Integer> reps = new ArrayList<>();
        for (CommonProgramExercise set : sets) {
            reps.add(set.getRepeats());
        }
        return reps;
    }

    private static List<Integer> specReps(ProgramWorkout program, int level, int day) {
        return reps(program.getProgramSpec().getExercises(level, day));
    }

    @Test
    public void weeklyProgramMovesByWeekAndStopsAfterItsLastDay() {
        ProgramWorkout program = weekly(SpecFactory.PUSH_UP_100);
        assertEquals(18, program.getDayCountAtAll());
        program.setCurrentWeek(3);
        // Week 3 starts at day 3 × 3 = 9; day 8 falls in week 8 / 3 = 2.
        assertEquals(9, program.getCurrentDay());
        program.setCurrentDay(8);
        assertEquals(2, program.getCurrentWeek());

        program.setCurrentDay(17);
        assertFalse(program.isFinished());
        // From the last day, 17, one step reaches 18 and finishes the program; a further step
        // leaves it at 18.
        program.changeCurrentDay();
        assertTrue(program.isFinished());
        program.changeCurrentDay();
        assertEquals(18, program.getCurrentDay());
        // A finished program keeps showing its last day.
        assertEquals(specReps(program, 0, 17), reps(program.getExercises()));
    }

    @Test
    public void weeklyLevelIsTestedAtTheCurrentDayAndKeepsTheDay() {
        ProgramWorkout program = weekly(SpecFactory.PULL_UP_25);
        program.setLevel(7);
        // The same result, 7, gives level 2 on day 0 but level 0 on day 12, and in both cases the
        // current day is unchanged.
        assertEquals(2, program.getLevel());
        assertEquals(0, program.getCurrentDay());
        assertEquals(specReps(program, 2, 0), reps(program.getExercises()));

        program.setCurrentDay(12);
        program.setLevel(7);
        assertEquals(0, program.getLevel());
        assertEquals(12, program.getCurrentDay());
    }

    @Test
    public void cyclicLevelStartsItsCycleAndTheDaysComeFromTheOneTable() {
        ProgramWorkout program = cyclic();
        assertEquals(84, program.getDayCountAtAll());
        program.setLevel(9);
        // In the cyclic program a result of 9 gives level 3 and moves the day to 18, while the
        // exercises still come from the level 0 table at that day.
        assertEquals(3, program.getLevel());
        assertEquals(18, program.getCurrentDay());
        assertEquals(specReps(program, 0, 18), reps(program.getExercises()));

        program.setLevel(1000);
        assertEquals(75, program.getCurrentDay());
        for (int i = 0; i < 10; i++) {
            // From day 75 ten steps would pass 84, but the day stops at 84 and the exercises shown
            // are those of the last day, 83.
            program.changeCurrentDay();
        }
        assertTrue(program.isFinished());
        assertEquals(84, program.getCurrentDay());
        assertEquals(specReps(program, 0, 83), reps(program.getExercises()));
    }
}
