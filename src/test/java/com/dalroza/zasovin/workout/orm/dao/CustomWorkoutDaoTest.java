/*
 * Stores custom workouts with their exercises and schedule days through CustomWorkoutDao. It
 * checks how an edit that comes back as a parcelled CustomWorkoutData is written over the stored
 * rows. The public static store, exercise and describe helpers are shared with other tests: store
 * builds and saves a workout, exercise builds an unsaved exercise, and describe reads a stored
 * workout back as one string.
 */
package com.dalroza.zasovin.workout.orm.dao;

import android.os.Parcel;

import com.dalroza.zasovin.workout.AppTest;
import com.dalroza.zasovin.workout.model.Schedule;
import com.dalroza.zasovin.workout.model.exercise.CustomExercise;
import com.dalroza.zasovin.workout.model.exercise.Exercise;
import com.dalroza.zasovin.workout.model.workout.CustomWorkout;
import com.dalroza.zasovin.workout.model.workout.CustomWorkoutData;
import com.dalroza.zasovin.workout.orm.DataBaseHelperFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class CustomWorkoutDaoTest extends AppTest {

    /**
     * An edit comes back from the settings screen as a parcelled CustomWorkoutData: kept exercises
     * are updated in place, dropped ones deleted, new ones added; a day toggled off and on again
     * is kept once.
     */
    @Test
    public void updateRewritesExercisesAndScheduleFromEditedCopy() throws Exception {
        // Monday and Wednesday are Calendar days 2 and 4.
        CustomWorkout w = store("Legs", new int[]{Calendar.MONDAY, Calendar.WEDNESDAY},
                exercise("Squat", 3, 0, 90), exercise("Lunge", 2, 0, 0), exercise("Calf", 1, 0, 0));
        // The first exercise's id is kept to show that the edit updates Squat in place.
        long squatId = w.getForeignExercises().iterator().next().getId();

        CustomWorkoutDao dao = db().getCustomWorkoutDao();
        CustomWorkout edited = dao.queryForId(w.getId());
        List<CustomExercise> exercises = edited.getExercises();
        exercises.get(0).setApproaches(4);
        exercises.get(0).setAfter(120);
        // Lunge is dropped, so only Squat and Calf remain of the stored three.
        exercises.remove(1);
        edited.addExercise(exercise("Jump", 5, 0, 10));
        // getShedule fills the schedule list before days are removed; data without filled lists
        // leaves stored days alone, as the unfilled-lists test shows.
        edited.getShedule();
        edited.deleteSchedule(Calendar.WEDNESDAY);
        edited.deleteSchedule(Calendar.MONDAY);
        // Monday comes back after its removal and Sunday is new, so the result holds Sunday 1 and
        // Monday 2 in two schedule rows.
        edited.addSchedule(new Schedule(Calendar.MONDAY));
        edited.addSchedule(new Schedule(Calendar.SUNDAY));
        edited.setName("Legs+");
        Parcel parcel = Parcel.obtain();
        new CustomWorkoutData(edited).writeToParcel(parcel, 0);
        // The parcel is rewound to the start before CREATOR reads back what was written.
        parcel.setDataPosition(0);
        // The data is applied to a separately read copy, not to edited itself.
        CustomWorkout stored = dao.queryForId(w.getId());
        stored.setData(CustomWorkoutData.CREATOR.createFromParcel(parcel));
        dao.update(stored);

        CustomWorkout read = dao.queryForId(w.getId());
        assertEquals("Legs+ [1, 2] [Squat4/0/120, Calf1/0/0, Jump5/0/10]", describe(read));
        assertEquals(squatId, read.getForeignExercises().iterator().next().getId());
        // Squat, Calf and Jump remain, so Lunge's row was deleted.
        assertEquals(3, db().getCustomExerciseDao().countOf());
        assertEquals(2, db().getScheduleDao().countOf());
    }

    /** A new workout comes back from the settings screen as data and is stored as a custom one. */
    @Test
    public void workoutBuiltFromReturnedDataIsStoredAsCustom() throws Exception {
        CustomWorkoutDao dao = db().getCustomWorkoutDao();
        CustomWorkout edited = dao.newWorkout();
        edited.setName("Arms");
        edited.getExercises();
        edited.getShedule();
        CustomWorkout w = new CustomWorkout(new CustomWorkoutData(edited));
        // The new workout gets empty ORMLite foreign collections for its exercises and for its
        // base workout's schedules before create.
        dao.assignEmptyForeignCollection(w, "exercises");
        db().getBaseWorkoutDao().assignEmptyForeignCollection(w.getBaseWorkout(), "schedules");
        dao.create(w);
        // The type read back is CUSTOM, even though the workout was built from plain data.
        assertEquals(CustomWorkout.CUSTOM, dao.queryForId(w.getId()).getType());
    }

    /** Data parcelled before its lists were filled leaves the stored exercises and days alone. */
    @Test
    public void updateFromDataWithUnfilledListsKeepsExercisesAndDays() throws Exception {
        CustomWorkout w = store("Arms", new int[]{Calendar.MONDAY}, exercise("Curl", 3, 0, 0));
        CustomWorkoutDao dao = db().getCustomWorkoutDao();
        Parcel parcel = Parcel.obtain();
        new CustomWorkoutData(dao.queryForId(w.getId())).writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        CustomWorkout stored = dao.queryForId(w.getId());
        stored.setData(CustomWorkoutData.CREATOR.createFromParcel(parcel));
        dao.update(stored);
        // With unfilled lists, the stored Monday (2) and Curl with its 3 approaches are unchanged.
        assertEquals("Arms [2] [Curl3/0/0]", describe(dao.queryForId(w.getId())));
    }

    /** A closed helper is opened again by the next caller, with the stored rows. */
    @Test
    public void helperOpensAgainAfterClose() throws Exception {
        store("Arms", new int[0]);
        DataBaseHelperFactory.closeHelper();
        assertEquals(1, db().getCustomWorkoutDao().countOf());
    }

    /** Stores a workout the way the workouts tab does. */
    public static CustomWorkout store(String name, int[] days, CustomExercise... exercises)
            throws Exception {
        CustomWorkout w = db().getCustomWorkoutDao().newWorkout();
        w.setName(name);
        // Both getters are called before anything is added, which fills the lists the workout is
        // created from.
        w.getExercises();
        w.getShedule();
        for (CustomExercise e : exercises)
            w.addExercise(e);
        for (int d : days)
            w.addSchedule(new Schedule(d));
        // After create, w holds the new id that other tests start screens with.
        db().getCustomWorkoutDao().create(w);
        return w;
    }

    /**
     * Builds an unsaved exercise from its approach count and its between and after rest values;
     * e.g. ("Push", 2, 3, 4) gives 2 approaches, a 3-second rest between them and 4 seconds after.
     */
    public static CustomExercise exercise(String name, int approaches, int between, int after) {
        CustomExercise e = new CustomExercise();
        // Each exercise gets its own new base Exercise before its fields are set.
        e.setBaseExercise(new Exercise());
        e.setName(name);
        e.setApproaches(approaches);
        e.setBetween(between);
        e.setAfter(after);
        return e;
    }

    /** Name, sorted days and exercises (name approaches/between/after) as stored. */
    public static String describe(CustomWorkout w) throws Exception {
        List<String> names = new ArrayList<>();
        for (CustomExercise e : w.getForeignExercises())
            names.add(e.getName() + e.getApproaches() + "/" + e.getBetween() + "/" + e.getAfter());
        List<Integer> days = w.getDays();
        // Days are sorted so the string does not depend on the order they are read in.
        Collections.sort(days);
        return w.getName() + " " + days + " " + names;
    }
}
