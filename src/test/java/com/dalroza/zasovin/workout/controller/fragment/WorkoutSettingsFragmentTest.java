package com.dalroza.zasovin.workout.controller.fragment;

import android.app.Activity;
import android.content.Intent;
import android.support.design.widget.TextInputLayout;
import android.support.v7.widget.RecyclerView;

import com.dalroza.zasovin.workout.AppTest;
import com.dalroza.zasovin.workout.R;
import com.dalroza.zasovin.workout.controller.activity.ExerciseSettingsActivity;
import com.dalroza.zasovin.workout.controller.activity.WorkoutSettingsActivity;
import com.dalroza.zasovin.workout.model.exercise.CustomExercise;
import com.dalroza.zasovin.workout.model.exercise.Exercise;
import com.dalroza.zasovin.workout.model.workout.CustomWorkout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.Calendar;

import static com.dalroza.zasovin.workout.controller.fragment.WorkoutListFragmentTest.addExercise;
import static com.dalroza.zasovin.workout.controller.fragment.WorkoutListFragmentTest.describe;
import static com.dalroza.zasovin.workout.controller.fragment.WorkoutListFragmentTest.exercise;
import static com.dalroza.zasovin.workout.controller.fragment.WorkoutListFragmentTest.layout;
import static com.dalroza.zasovin.workout.controller.fragment.WorkoutListFragmentTest.store;
import static com.dalroza.zasovin.workout.controller.fragment.WorkoutListFragmentTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The workout and exercise settings screens: the code's own checks and its saved state.
 */
@RunWith(RobolectricTestRunner.class)
public class WorkoutSettingsFragmentTest extends AppTest {

    @Test
    public void emptyOrInvalidFieldsShowTheirErrorAndSaveNothing() {
        Activity workout = Robolectric.buildActivity(WorkoutSettingsActivity.class).setup().get();
        shadowOf(workout).clickMenuItem(R.id.workout_settings_menu_ok);
        assertRefused(workout, R.id.workoutNameField, "Enter the workout name");

        CustomExercise fresh = new CustomExercise();
        fresh.setBaseExercise(new Exercise());
        Intent start = new Intent(RuntimeEnvironment.getApplication(), ExerciseSettingsActivity.class)
                .putExtra("com.dalroza.zasovin.workout.exercise", fresh);
        Activity ex = Robolectric.buildActivity(ExerciseSettingsActivity.class, start).setup().get();
        type(ex, R.id.exerciseNameField, "");
        type(ex, R.id.exerciseTouchesField, "3");
        type(ex, R.id.exerciseBetweenField, "30");
        type(ex, R.id.exerciseAfterField, "60");
        shadowOf(ex).clickMenuItem(R.id.workout_settings_menu_ok);
        assertRefused(ex, R.id.exerciseNameField, "Enter the exercise name");

        type(ex, R.id.exerciseNameField, "Squat");
        type(ex, R.id.exerciseTouchesField, "0");
        shadowOf(ex).clickMenuItem(R.id.workout_settings_menu_ok);
        assertRefused(ex, R.id.exerciseTouchesField, "Enter a number of approaches above zero");

        for (int field : new int[]{R.id.exerciseTouchesField, R.id.exerciseBetweenField,
                R.id.exerciseAfterField}) {
            type(ex, R.id.exerciseTouchesField, "3");
            type(ex, R.id.exerciseBetweenField, "30");
            type(ex, R.id.exerciseAfterField, "60");
            type(ex, field, "");
            shadowOf(ex).clickMenuItem(R.id.workout_settings_menu_ok);
            assertRefused(ex, field, "Enter a value");
        }
    }

    @Test
    public void unsavedEditsSurviveRecreation() throws Exception {
        CustomWorkout w = store("Core", new int[]{Calendar.TUESDAY}, exercise("Plank", 1, 0, 0));
        Intent start = new Intent(RuntimeEnvironment.getApplication(), WorkoutSettingsActivity.class)
                .putExtra("workout_id", w.getId());
        ActivityController<WorkoutSettingsActivity> c =
                Robolectric.buildActivity(WorkoutSettingsActivity.class, start).setup();
        c.get().findViewById(R.id.tuesdayButton).performClick();
        c.get().findViewById(R.id.thusdayButton).performClick();
        addExercise(c.get(), "Crunch", "2", "20", "0", "");

        c.recreate();
        Activity a = c.get();
        assertFalse(a.findViewById(R.id.tuesdayButton).isSelected());
        assertTrue(a.findViewById(R.id.thusdayButton).isSelected());
        RecyclerView rows = layout((RecyclerView) a.findViewById(R.id.recyclerView));
        assertEquals(2, rows.getAdapter().getItemCount());
        assertEquals("Core [3] [Plank1]", describe(db().getCustomWorkoutDao().queryForId(w.getId())));
    }

    private static void assertRefused(Activity activity, int fieldId, String error) {
        assertEquals(error, String.valueOf(((TextInputLayout) activity.findViewById(fieldId)).getError()));
        assertFalse(activity.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
    }
}
