/*
 * Runs SearchManager with a workout, a program and an exercise searcher over the test database. It
 * checks the single result list the manager reports through its listener on the main thread. The
 * test then opens each result through its start or view method, which the plain caller activity
 * records. Finally it searches again after reset to see that earlier matches are gone.
 */
package com.dalroza.zasovin.workout.search;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.TextInputLayout;
import android.widget.TextView;

import com.dalroza.zasovin.workout.AppTest;
import com.dalroza.zasovin.workout.R;
import com.dalroza.zasovin.workout.controller.activity.ExerciseSettingsActivity;
import com.dalroza.zasovin.workout.controller.activity.PreviewActivity;
import com.dalroza.zasovin.workout.model.exercise.CustomExercise;
import com.dalroza.zasovin.workout.model.exercise.Exercise;
import com.dalroza.zasovin.workout.model.workout.CustomWorkout;
import com.dalroza.zasovin.workout.model.workout.Workout;
import com.dalroza.zasovin.workout.search.result.SearchResult;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

/**
 * Job 12: a search by name over workouts, programs and exercises, as a caller runs it.
 */
@RunWith(RobolectricTestRunner.class)
public class SearchManagerTest extends AppTest {

    /**
     * Builds a workout without newWorkout: temporary exercise and schedule lists are set and
     * ORMLite empty foreign collections assigned, then create stores it.
     */
    private static void insertWorkout(String name, String exerciseName) throws Exception {
        CustomWorkout workout = new CustomWorkout();
        workout.setBaseWorkout(new Workout());
        workout.setName(name);
        CustomExercise exercise = new CustomExercise();
        exercise.setBaseExercise(new Exercise());
        exercise.setName(exerciseName);
        // The single-item list is copied into an ArrayList so it can be changed.
        workout.setTempExercises(new ArrayList<>(Collections.singletonList(exercise)));
        workout.setTempSchedule(new ArrayList<>());
        db().getCustomWorkoutDao().assignEmptyForeignCollection(workout, "exercises");
        db().getBaseWorkoutDao().assignEmptyForeignCollection(workout.getBaseWorkout(), "schedules");
        db().getCustomWorkoutDao().create(workout);
    }

    @Test
    public void pushFindsTheProgramWorkoutAndExerciseWithThatName() throws Exception {
        // "Morning push" matches by its own name and "Legs" only through its exercise "Wide
        // push-ups"; the third match, "100 push-ups", is a program already in the database.
        insertWorkout("Morning push", "Squats");
        insertWorkout("Legs", "Wide push-ups");
        // A bare Activity is enough as caller, because the screens that results open are only
        // recorded on its shadow.
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();

        SearchManager manager = new SearchManager(caller, Arrays.<Searcher>asList(
                new WorkoutSearcher(db().getCustomWorkoutDao()),
                new ProgramSearcher(db().getProgramDao()),
                new ExerciseSearcher(db().getCustomExerciseDao())));
        final List<List<SearchResult>> ends = new ArrayList<>();
        manager.setOnSearchListener(new SearchManager.OnSearchListener() {
            @Override
            public void onSearchStart() {
            }

            @Override
            public void onSearchEnd(List<SearchResult> results) {
                // The end callback must arrive on the main thread.
                assertSame(Looper.getMainLooper(), Looper.myLooper());
                ends.add(results);
            }
        });
        manager.search("push");
        // After the first end the test waits a little and idles again to see that no second end
        // follows.
        idleUntil(() -> !ends.isEmpty());
        Thread.sleep(100);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, ends.size());

        // A TreeMap orders results by label and name, so the check does not depend on the order
        // the searchers report in.
        Map<String, SearchResult> found = new TreeMap<>();
        for (SearchResult r : ends.get(0))
            found.put(r.getLabel() + ": " + r.getName(), r);
        assertEquals("[Exercise: Wide push-ups, Program: 100 push-ups, Workout: Morning push]",
                found.keySet().toString());

        // The results open the screens a user reaches from a search: the preview of the workout or
        // program, the settings of the exercise.
        found.get("Program: 100 push-ups").start();
        assertEquals("100 push-ups", previewName(shadowOf(caller).getNextStartedActivity()));
        found.get("Workout: Morning push").start();
        assertEquals("Morning push", previewName(shadowOf(caller).getNextStartedActivity()));
        // An exercise result is opened with view, not start, and leads to its settings screen,
        // which is built here to read the name field.
        found.get("Exercise: Wide push-ups").view();
        Intent exercise = shadowOf(caller).getNextStartedActivity();
        assertEquals(ExerciseSettingsActivity.class.getName(), exercise.getComponent().getClassName());
        Activity settings = Robolectric.buildActivity(ExerciseSettingsActivity.class, exercise).setup().get();
        assertEquals("Wide push-ups", ((TextInputLayout) settings.findViewById(R.id.exerciseNameField))
                .getEditText().getText().toString());

        // After reset() the next search returns only its own matches.
        manager.reset();
        manager.search("Legs");
        idleUntil(() -> ends.size() == 2);
        // The second search reports only Legs, and nothing from the "push" search is carried over.
        assertEquals(1, ends.get(1).size());
        assertEquals("Workout: Legs", ends.get(1).get(0).getLabel() + ": " + ends.get(1).get(0).getName());
    }

    private static String previewName(Intent intent) {
        assertEquals(PreviewActivity.class.getName(), intent.getComponent().getClassName());
        // Builds the preview from the recorded intent and returns the workout name it shows.
        Activity preview = Robolectric.buildActivity(PreviewActivity.class, intent).setup().get();
        return ((TextView) preview.findViewById(R.id.workoutNameTextView)).getText().toString();
    }
}
