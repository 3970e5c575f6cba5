/*
 * Covers adding, editing and deleting custom workouts from the workouts tab of the main screen,
 * plus field validation and state kept across recreation, all under Robolectric. Each screen is
 * started from the intent the previous screen started, and its result is handed back through
 * returnResult, which copies both intents through a Parcel as Android would across processes.
 * Outcomes are checked in the database through describe, and on the cards once the RecyclerView
 * has been laid out by hand. tabs and fragment find the main screen's tab fragments inside the
 * fragment manager of its MainPageFragment. ProgramListFragmentTest reuses tabs, text and layout.
 */
package com.dalroza.zasovin.workout.controller.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.Parcel;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.dalroza.zasovin.workout.AppTest;
import com.dalroza.zasovin.workout.R;
import com.dalroza.zasovin.workout.controller.activity.ExerciseSettingsActivity;
import com.dalroza.zasovin.workout.controller.activity.MainPageActivity;
import com.dalroza.zasovin.workout.controller.activity.WorkoutSettingsActivity;
import com.dalroza.zasovin.workout.model.History;
import com.dalroza.zasovin.workout.model.exercise.CustomExercise;
import com.dalroza.zasovin.workout.model.workout.CustomWorkout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.CountDownLatch;

import static com.dalroza.zasovin.workout.orm.dao.CustomWorkoutDaoTest.describe;
import static com.dalroza.zasovin.workout.orm.dao.CustomWorkoutDaoTest.exercise;
import static com.dalroza.zasovin.workout.orm.dao.CustomWorkoutDaoTest.store;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Job 2: custom workouts added, edited and deleted from the workouts tab of the main screen.
 */
@RunWith(RobolectricTestRunner.class)
public class WorkoutListFragmentTest extends AppTest {

    /**
     * Adds a workout through the tab's add menu, with a name, two weekdays and two exercises, and
     * checks the stored record and its card.
     */
    @Test
    public void addsWorkoutWithTwoExercisesAndTwoDays() throws Exception {
        MainPageActivity main = Robolectric.buildActivity(MainPageActivity.class).setup().get();
        // Waits for the five programs the app stores first, so the main screen has settled before
        // the menu is used.
        idleUntil(() -> db().getProgramDao().countOf() == 5);
        WorkoutListFragment list = fragment(main, WorkoutListFragment.class);
        ((Toolbar) list.getView().findViewById(R.id.tabToolbar)).getMenu()
                .performIdentifierAction(R.id.workout_list_menu_add, 0);
        Intent toSettings = shadowOf(main).getNextStartedActivity();
        Activity settings = start(WorkoutSettingsActivity.class, toSettings).get();
        type(settings, R.id.workoutNameField, "Legs");
        settings.findViewById(R.id.mondayButton).performClick();
        settings.findViewById(R.id.fridayButton).performClick();
        assertTrue(settings.findViewById(R.id.mondayButton).isSelected());
        // Each call opens the exercise screen, fills its four fields and returns the result to the
        // workout settings.
        addExercise(settings, "Squat", "3", "60", "90");
        addExercise(settings, "Lunge", "2", "30", "0");
        shadowOf(settings).clickMenuItem(R.id.workout_settings_menu_ok);
        // OK finishes the settings screen; its result is delivered to the main screen, which
        // reloads the list.
        returnResult(settings, main, toSettings);

        RecyclerView rv = (RecyclerView) list.getView().findViewById(R.id.verticalRecyclerView);
        idleUntil(() -> rv.getAdapter().getItemCount() == 1);
        // describe prints the name, the stored weekdays and each exercise as name, approaches,
        // between and after. [2, 6] are Calendar.MONDAY and Calendar.FRIDAY.
        assertEquals("Legs [2, 6] [Squat3/60/90, Lunge2/30/0]",
                describe(db().getCustomWorkoutDao().queryForAll().get(0)));
        View card = layout(rv).getChildAt(0);
        assertEquals("Legs", ((Toolbar) card.findViewById(R.id.actionToolbar)).getTitle());
        assertEquals("Next workout:", text(card, R.id.dateLabelTextView));
        // The next-workout date is computed from the schedule, so the check is only that it is
        // filled in.
        assertFalse(text(card, R.id.workout_list_shedule_textView).isEmpty());
    }

    /**
     * Starts from a stored workout with three exercises and one history record, edits it, then
     * deletes it and checks that nothing is left behind.
     */
    @Test
    public void editsThenDeletesWorkoutFromItsCard() throws Exception {
        CustomWorkout w = store("Arms", new int[]{Calendar.MONDAY, Calendar.WEDNESDAY},
                exercise("Curl", 1, 0, 0), exercise("Dip", 1, 0, 0), exercise("Push", 1, 0, 0));
        // A history record for the workout, so that the history tab has one row and deletion can
        // be shown to remove it.
        db().getHistoryDao().create(new History(w.getBaseWorkout(), new Date(), "1:00", null, true));
        MainPageActivity main = Robolectric.buildActivity(MainPageActivity.class).setup().get();
        RecyclerView rv = (RecyclerView) fragment(main, WorkoutListFragment.class).getView()
                .findViewById(R.id.verticalRecyclerView);
        RecyclerView history = (RecyclerView) fragment(main, HistoryFragment.class).getView()
                .findViewById(R.id.verticalRecyclerView);
        // Both tabs load asynchronously, so both are awaited before anything is touched.
        idleUntil(() -> rv.getAdapter().getItemCount() == 1 && history.getAdapter().getItemCount() == 1);

        layout(rv).getChildAt(0).performClick();
        Intent toSettings = shadowOf(main).getNextStartedActivity();
        FragmentActivity settings = start(WorkoutSettingsActivity.class, toSettings).get();
        // The stored Wednesday shows up selected when the screen opens.
        assertTrue(settings.findViewById(R.id.wednsdayButton).isSelected());
        type(settings, R.id.workoutNameField, "Arms+");
        settings.findViewById(R.id.wednsdayButton).performClick();
        // Wednesday is turned off and Sunday on, so the days become Monday (2) and Sunday (1),
        // stored as [1, 2].
        settings.findViewById(R.id.sundayButton).performClick();
        RecyclerView rows = layout((RecyclerView) settings.findViewById(R.id.recyclerView));
        // The first row, Curl, opens the exercise editor, where approaches become 4.
        rows.getChildAt(0).performClick();
        Intent toExercise = shadowOf(settings).getNextStartedActivity();
        Activity ex = start(ExerciseSettingsActivity.class, toExercise).get();
        type(ex, R.id.exerciseTouchesField, "4");
        shadowOf(ex).clickMenuItem(R.id.workout_settings_menu_ok);
        returnResult(ex, settings, toExercise);
        // Removes the second row, Dip.
        rows.getChildAt(1).findViewById(R.id.exerciseListItemDeleteButton).performClick();
        settings.findViewById(R.id.addExercisesFromListButton).performClick();
        MaterialDialog pick = dialog(settings.getSupportFragmentManager(), "dialog_add_from_list");
        ListView picks = (ListView) pick.findViewById(android.R.id.list);
        // Picks every listed exercise except Push. The list is not laid out, so each click gets a
        // freshly built item view.
        for (int i = 0; i < picks.getCount(); i++)
            if (!((CustomExercise) picks.getItemAtPosition(i)).getName().equals("Push"))
                picks.performItemClick(picks.getAdapter().getView(i, null, picks), i, i);
        pick.getActionButton(DialogAction.POSITIVE).performClick();
        shadowOf(settings).clickMenuItem(R.id.workout_settings_menu_ok);
        returnResult(settings, main, toSettings);

        // The picked exercises are added with their stored values, so Curl appears again as 1/0/0
        // beside the edited Curl4/0/0. They may arrive in either order, hence the alternation.
        idleUntil(() -> describe(db().getCustomWorkoutDao().queryForId(w.getId())).matches(
                "Arms\\+ \\[1, 2\\] \\[Curl4/0/0, Push1/0/0, (Dip1/0/0, Curl1/0/0|Curl1/0/0, Dip1/0/0)]"));
        // Lets the card list rebind after the reload before its title is read.
        shadowOf(Looper.getMainLooper()).idle();
        Toolbar cardBar = (Toolbar) layout(rv).getChildAt(0).findViewById(R.id.actionToolbar);
        assertEquals("Arms+", cardBar.getTitle());

        cardBar.getMenu().performIdentifierAction(R.id.workout_list_item_menu_delete, 0);
        dialog(tabs(main), "workout_delete_dialog").getActionButton(DialogAction.POSITIVE).performClick();
        idleUntil(() -> rv.getAdapter().getItemCount() == 0 && history.getAdapter().getItemCount() == 0);
        // Deleting the workout also removes its exercises, schedule and history, so the sum of all
        // four tables is 0.
        assertEquals(0, db().getCustomWorkoutDao().countOf() + db().getCustomExerciseDao().countOf()
                + db().getScheduleDao().countOf() + db().getHistoryDao().countOf());
    }

    /**
     * Confirms a deletion in a dialog that survived a rotation, at a moment when the recreated
     * tab's list cannot have loaded yet, and checks that the workout is still deleted.
     */
    @Test
    public void deleteConfirmedRightAfterRotationWaitsForTheList() throws Exception {
        store("Arms", new int[]{Calendar.MONDAY});
        ActivityController<MainPageActivity> c = Robolectric.buildActivity(MainPageActivity.class).setup();
        RecyclerView rv = (RecyclerView) fragment(c.get(), WorkoutListFragment.class).getView()
                .findViewById(R.id.verticalRecyclerView);
        idleUntil(() -> rv.getAdapter().getItemCount() == 1);
        ((Toolbar) layout(rv).getChildAt(0).findViewById(R.id.actionToolbar)).getMenu()
                .performIdentifierAction(R.id.workout_list_item_menu_delete, 0);
        CountDownLatch hold = new CountDownLatch(1);
        // Queues a task that waits on hold before any later work can run.
        queueTask(hold);
        try {
            // The delete dialog is a DialogFragment, so after recreate it is found again by tag in
            // the new screen's tab manager.
            dialog(tabs(c.recreate().get()), "workout_delete_dialog").getActionButton(DialogAction.POSITIVE).performClick();
        } finally {
            // Releasing hold in finally lets the queued task end even if the click throws, so the
            // wait below does not block.
            hold.countDown();
        }
        idleUntil(() -> db().getCustomWorkoutDao().countOf() == 0);
    }

    /**
     * Each refused save shows its field's error and leaves the screen open, so nothing is returned
     * or stored.
     */
    @Test
    public void emptyOrInvalidFieldsShowTheirErrorAndSaveNothing() {
        Activity workout = Robolectric.buildActivity(WorkoutSettingsActivity.class).setup().get();
        shadowOf(workout).clickMenuItem(R.id.workout_settings_menu_ok);
        assertRefused(workout, R.id.workoutNameField, "Enter the workout name");

        // The exercise screen is started from the intent the workout screen recorded, without the
        // parcel copy that start makes.
        workout.findViewById(R.id.addExerciseButton).performClick();
        Activity ex = start(ExerciseSettingsActivity.class,
                shadowOf(workout).getNextStartedActivity()).get();
        int[] numbers = {R.id.exerciseTouchesField, R.id.exerciseBetweenField, R.id.exerciseAfterField};
        for (int field : numbers)
            type(ex, field, "3");
        shadowOf(ex).clickMenuItem(R.id.workout_settings_menu_ok);
        assertRefused(ex, R.id.exerciseNameField, "Enter the exercise name");
        type(ex, R.id.exerciseNameField, "Squat");
        // With a name given, zero approaches gets its own error, separate from an empty field.
        type(ex, R.id.exerciseTouchesField, "0");
        shadowOf(ex).clickMenuItem(R.id.workout_settings_menu_ok);
        assertRefused(ex, R.id.exerciseTouchesField, "Enter a number of approaches above zero");
        // Empties one numeric field at a time while the other two hold 3, so each field's
        // empty-value error is checked on its own.
        for (int field : numbers) {
            for (int other : numbers)
                type(ex, other, other == field ? "" : "3");
            shadowOf(ex).clickMenuItem(R.id.workout_settings_menu_ok);
            assertRefused(ex, field, "Enter a value");
        }
    }

    @Test
    public void unsavedEditsSurviveRecreation() throws Exception {
        // Edits made on the settings screen but not saved must survive recreation on screen and
        // stay out of the database.
        CustomWorkout w = store("Core", new int[]{Calendar.TUESDAY}, exercise("Plank", 1, 0, 0));
        ActivityController<WorkoutSettingsActivity> c = start(WorkoutSettingsActivity.class,
                new Intent().putExtra("workout_id", w.getId()));
        // Tuesday is already stored, so this click turns it off.
        c.get().findViewById(R.id.tuesdayButton).performClick();
        c.get().findViewById(R.id.thusdayButton).performClick();
        addExercise(c.get(), "Crunch", "2", "20", "0");

        Activity a = c.recreate().get();
        assertFalse(a.findViewById(R.id.tuesdayButton).isSelected());
        assertTrue(a.findViewById(R.id.thusdayButton).isSelected());
        assertEquals(2, ((RecyclerView) a.findViewById(R.id.recyclerView)).getAdapter().getItemCount());
        // The database still holds only the stored Tuesday (Calendar.TUESDAY is 3) and the single
        // Plank exercise.
        assertEquals("Core [3] [Plank1/0/0]", describe(db().getCustomWorkoutDao().queryForId(w.getId())));
    }

    /**
     * A refused save sets the field's error and does not finish the activity. String.valueOf turns
     * a missing error into the text null.
     */
    private static void assertRefused(Activity activity, int fieldId, String error) {
        assertEquals(error, String.valueOf(((TextInputLayout) activity.findViewById(fieldId)).getError()));
        assertFalse(activity.isFinishing());
    }

    /**
     * Opens the exercise screen from the add button, fills in name, approaches, between and after,
     * confirms with OK and returns the result to the workout settings.
     */
    private static void addExercise(Activity settings, String name, String approaches,
                                    String between, String after) {
        settings.findViewById(R.id.addExerciseButton).performClick();
        Intent toExercise = shadowOf(settings).getNextStartedActivity();
        Activity ex = start(ExerciseSettingsActivity.class, toExercise).get();
        type(ex, R.id.exerciseNameField, name);
        type(ex, R.id.exerciseTouchesField, approaches);
        type(ex, R.id.exerciseBetweenField, between);
        type(ex, R.id.exerciseAfterField, after);
        shadowOf(ex).clickMenuItem(R.id.workout_settings_menu_ok);
        returnResult(ex, settings, toExercise);
    }

    /**
     * Fields are TextInputLayouts, so the text goes into their inner EditText.
     */
    private static void type(Activity activity, int fieldId, String text) {
        ((TextInputLayout) activity.findViewById(fieldId)).getEditText().setText(text);
    }

    /**
     * Idles the main looper so that a dialog fragment just requested is committed before it is
     * looked up by tag.
     */
    private static MaterialDialog dialog(FragmentManager fragments, String tag) {
        shadowOf(Looper.getMainLooper()).idle();
        return (MaterialDialog) ((DialogFragment) fragments.findFragmentByTag(tag)).getDialog();
    }

    static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /**
     * RecyclerViews only create their rows after a layout pass, so this lays the list out at 720
     * by 1280 pixels and returns it so calls can chain.
     */
    static RecyclerView layout(RecyclerView rv) {
        rv.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 720, 1280);
        return rv;
    }

    /** The manager that holds the main screen's tabs and their dialogs: its fragment's own. */
    public static FragmentManager tabs(FragmentActivity main) {
        // The main screen's tabs live in the child fragment manager of its MainPageFragment, not
        // in the activity's own manager.
        for (Fragment f : main.getSupportFragmentManager().getFragments())
            if (f instanceof MainPageFragment)
                return f.getChildFragmentManager();
        throw new AssertionError("no main page");
    }

    static <T extends Fragment> T fragment(MainPageActivity main, Class<T> cls) {
        // Returns the first tab fragment of the given class; both tab lookups above rely on it.
        for (Fragment f : tabs(main).getFragments())
            if (cls.isInstance(f))
                return cls.cast(f);
        throw new AssertionError(cls + " not found");
    }

    /** Starts the activity an intent names, with the intent as it arrives across processes. */
    static <T extends Activity> ActivityController<T> start(Class<T> cls, Intent intent) {
        // setup runs the new activity through create, start, resume and becoming visible.
        return Robolectric.buildActivity(cls, parcelled(intent)).setup();
    }

    /**
     * Hands a finished activity's result to its caller the way Android does: through a parcel,
     * so the caller gets copies of the objects, not the ones the finished screen holds.
     */
    static void returnResult(Activity finished, Activity caller, Intent request) {
        // Only a finished activity has a result to hand back.
        assertTrue(finished.isFinishing());
        Intent data = shadowOf(finished).getResultIntent();
        shadowOf(caller).receiveResult(request, shadowOf(finished).getResultCode(),
                data == null ? null : parcelled(data));
    }

    /**
     * Copies an intent by writing it into a Parcel and reading it back, so that extras come out as
     * new objects.
     */
    private static Intent parcelled(Intent intent) {
        Parcel parcel = Parcel.obtain();
        intent.writeToParcel(parcel, 0);
        // The read must start at the beginning of the parcel just written.
        parcel.setDataPosition(0);
        Intent copy = Intent.CREATOR.createFromParcel(parcel);
        // Lets the copy's extras load app classes through the test's class loader when they are
        // read.
        copy.setExtrasClassLoader(WorkoutListFragmentTest.class.getClassLoader());
        // The parcel is returned to the pool once the copy exists.
        parcel.recycle();
        return copy;
    }
}
