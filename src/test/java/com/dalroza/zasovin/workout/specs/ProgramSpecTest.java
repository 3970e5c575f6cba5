/*
 * Checks the level test and the day's sets of the specs at the edges of their tables. A spec's
 * calculateLevel(day, reps) picks a level, and getExercises(level, day) must then return sets for
 * that level and day. Days or levels past a table's end must throw ArrayIndexOutOfBoundsException.
 * The cyclic pull-up spec is different: it has a single table, and its level selects a cycle whose
 * start day getCycleDay gives.
 */
package com.dalroza.zasovin.workout.specs;

import com.dalroza.zasovin.workout.AppTest;
import com.dalroza.zasovin.workout.model.exercise.CommonProgramExercise;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/**
 * The level test and the day's sets of the specs, at the edges of their tables.
 */
@RunWith(RobolectricTestRunner.class)
public class ProgramSpecTest extends AppTest {

    /**
     * The four specs built as one table per level; each is expected to span days 0 to 17 and
     * levels 0 to 2.
     */
    private static final String[] WEEKLY = {SpecFactory.PUSH_UP_100, SpecFactory.PULL_UP_25,
            SpecFactory.PRESS_200, SpecFactory.SQUATS_200};

    /**
     * Passes only when getExercises throws ArrayIndexOutOfBoundsException. The AssertionError from
     * fail is an Error, so the catch below does not swallow it.
     */
    private static void assertOutOfTable(ProgramSpec spec, int level, int day) {
        try {
            spec.getExercises(level, day);
            fail("level " + level + ", day " + day + " is outside the table");
        } catch (ArrayIndexOutOfBoundsException expected) {
        }
    }

    @Test
    public void levelIsTheFirstBoundTheRepsDoNotExceed() {
        ProgramSpec pushUps = SpecFactory.getProgramSpec(SpecFactory.PUSH_UP_100);
        // Day 0 with 5 reps gives level 0 and with 6 gives level 1, so the first bound of that row
        // is 5.
        assertEquals(0, pushUps.calculateLevel(0, 5));
        assertEquals(1, pushUps.calculateLevel(0, 6));
        // On the last day, day 17, 10 reps still stay at level 1 and 11 reps reach level 2.
        assertEquals(1, pushUps.calculateLevel(17, 10));
        assertEquals(2, pushUps.calculateLevel(17, 11));

        // Pull-ups 25 take the bounds row of the day: days up to 5, 11, 14 and after.
        ProgramSpec pullUps = SpecFactory.getProgramSpec(SpecFactory.PULL_UP_25);
        assertEquals(1, pullUps.calculateLevel(5, 2));
        // Day 6 uses a new row: 4 reps stay at level 0 and 5 reps give level 1, while on day 5
        // just 2 reps already gave level 1.
        assertEquals(0, pullUps.calculateLevel(6, 4));
        assertEquals(1, pullUps.calculateLevel(6, 5));
        assertEquals(2, pullUps.calculateLevel(11, 7));
        // The same 7 reps give level 2 on day 11 and level 0 on day 12, which shows where the row
        // changes.
        assertEquals(0, pullUps.calculateLevel(12, 7));
        assertEquals(0, pullUps.calculateLevel(15, 11));
        assertEquals(2, pullUps.calculateLevel(15, 15));

        ProgramSpec cyclic = SpecFactory.getProgramSpec(SpecFactory.PULL_UP_50);
        // In the cyclic spec, 4 reps give cycle 0 and 5 reps give cycle 1; on day 50, 41 reps
        // reach cycle 10, the last of 11.
        assertEquals(0, cyclic.calculateLevel(0, 4));
        assertEquals(1, cyclic.calculateLevel(0, 5));
        assertEquals(9, cyclic.calculateLevel(50, 40));
        assertEquals(10, cyclic.calculateLevel(50, 41));
    }

    @Test
    public void everyLevelTheTestGivesHasItsDaysAndEveryDayItsSets() {
        for (String key : WEEKLY) {
            ProgramSpec spec = SpecFactory.getProgramSpec(key);
            for (int day = 0; day < 18; day++) {
                // Zero reps must always give level 0 and unbounded reps the top level 2, so every
                // level from 0 to 2 is checked on every day.
                assertEquals(key, 0, spec.calculateLevel(day, 0));
                int top = spec.calculateLevel(day, Integer.MAX_VALUE);
                assertEquals(key, 2, top);
                for (int level = 0; level <= top; level++) {
                    assertTrue(key, spec.getExercises(level, day).size() > 0);
                }
            }
            // Day 18 and level 3 each fall one past the table's end.
            assertOutOfTable(spec, 0, 18);
            assertOutOfTable(spec, 3, 0);
        }
        // The cyclic spec has one table of 84 days; its level only picks one of 11 cycles.
        ProgramSpec cyclic = SpecFactory.getProgramSpec(SpecFactory.PULL_UP_50);
        assertEquals(11, cyclic.getCyclesCount());
        assertEquals(10, cyclic.calculateLevel(0, Integer.MAX_VALUE));
        assertEquals(0, cyclic.getCycleDay(0));
        // getCycleDay maps cycle 0 to day 0 and cycle 10 to day 75 of the shared 84-day table.
        assertEquals(75, cyclic.getCycleDay(10));
        assertEquals(5, cyclic.getExercises(0, 83).size());
        assertOutOfTable(cyclic, 0, 84);
        // Only level 0 indexes the cyclic table, so level 1 is already out of range.
        assertOutOfTable(cyclic, 1, 0);
    }

    @Test
    public void setsAreNumberedFromOneWithTheRowsRepeatsAndTheSpecsRest() {
        List<CommonProgramExercise> sets = SpecFactory.getProgramSpec(SpecFactory.PULL_UP_50)
                .getExercises(0, 83);
        // Expected repeats and rests of the five sets on the last day, day 83, of the cyclic
        // table, in set order.
        int[] reps = {29, 35, 27, 27, 35};
        int[] rests = {120, 120, 120, 150, 150};
        for (int i = 0; i < sets.size(); i++) {
            // Approaches are counted from 1, not from the list index.
            assertEquals(i + 1, sets.get(i).getCurrentApproach());
            assertEquals(reps[i], sets.get(i).getRepeats());
            assertEquals(rests[i], sets.get(i).getTimeout());
        }
        for (CommonProgramExercise set : SpecFactory.getProgramSpec(SpecFactory.PULL_UP_25)
                .getExercises(2, 17)) {
            // On the top level of the last day, every set of pull-ups 25 uses the same rest of 75.
            assertEquals(75, set.getTimeout());
        }
    }
}
