package com.dalroza.zasovin.workout.controller.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.Parcel;
import android.support.v4.app.DialogFragment;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.Fragment;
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
import com.dalroza.zasovin.workout.model.Schedule;
import com.dalroza.zasovin.workout.model.exercise.CustomExercise;
import com.dalroza.zasovin.workout.model.exercise.Exercise;
import com.dalroza.zasovin.workout.model.workout.CustomWorkout;
import com.dalroza.zasovin.workout.orm.dao.CustomWorkoutDao;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Job 2: custom workouts added, edited and deleted from the workouts tab of the main screen.
 */
@RunWith(RobolectricTestRunner.class)
public class WorkoutListFragmentTest extends AppTest {

    @Test
    public void addsWorkoutWithTwoExercisesAndTwoDays() throws Exception {
        MainPageActivity main = Robolectric.buildActivity(MainPageActivity.class).setup().get();
        idleUntil(() -> db().getProgramDao().countOf() == 5);
        WorkoutListFragment list = fragment(main, WorkoutListFragment.class);
        Toolbar bar = (Toolbar) list.getView().findViewById(R.id.tabToolbar);
        bar.getMenu().performIdentifierAction(R.id.workout_list_menu_add, 0);

        Intent toSettings = shadowOf(main).getNextStartedActivity();
        Activity settings = Robolectric.buildActivity(WorkoutSettingsActivity.class,
                parcelled(toSettings)).setup().get();
        type(settings, R.id.workoutNameField, "Legs");
        settings.findViewById(R.id.mondayButton).performClick();
        settings.findViewById(R.id.fridayButton).performClick();
        assertTrue(settings.findViewById(R.id.mondayButton).isSelected());
        addExercise(settings, "Squat", "3", "60", "90", "Deep");
        addExercise(settings, "Lunge", "2", "30", "0", "");
        shadowOf(settings).clickMenuItem(R.id.workout_settings_menu_ok);
        returnResult(settings, main, toSettings);

        RecyclerView rv = (RecyclerView) list.getView().findViewById(R.id.verticalRecyclerView);
        idleUntil(() -> rv.getAdapter().getItemCount() == 1);
        CustomWorkout stored = db().getCustomWorkoutDao().queryForAll().get(0);
        assertEquals("Legs", stored.getName());
        List<String> names = new ArrayList<>();
        for (CustomExercise e : stored.getForeignExercises())
            names.add(e.getName() + e.getApproaches() + "/" + e.getBetween() + "/" + e.getAfter());
        assertEquals("[Squat3/60/90, Lunge2/30/0]", names.toString());
        List<Integer> days = stored.getDays();
        assertTrue(days.contains(Calendar.MONDAY) && days.contains(Calendar.FRIDAY) && days.size() == 2);

        View card = layout(rv).getChildAt(0);
        assertEquals("Legs", ((Toolbar) card.findViewById(R.id.actionToolbar)).getTitle());
        assertEquals("Next workout:", text(card, R.id.dateLabelTextView));
        assertTrue(text(card, R.id.workout_list_shedule_textView).length() > 0);
    }

    @Test
    public void editsThenDeletesWorkoutFromItsCard() throws Exception {
        CustomWorkout w = store("Arms", new int[]{Calendar.MONDAY, Calendar.WEDNESDAY},
                exercise("Curl", 1, 0, 0), exercise("Dip", 1, 0, 0), exercise("Push", 1, 0, 0));
        db().getHistoryDao().create(new History(w.getBaseWorkout(), new Date(), "1:00", null, true));
        MainPageActivity main = Robolectric.buildActivity(MainPageActivity.class).setup().get();
        RecyclerView rv = (RecyclerView) fragment(main, WorkoutListFragment.class).getView()
                .findViewById(R.id.verticalRecyclerView);
        RecyclerView history = (RecyclerView) fragment(main, HistoryFragment.class).getView()
                .findViewById(R.id.verticalRecyclerView);
        idleUntil(() -> rv.getAdapter().getItemCount() == 1 && history.getAdapter().getItemCount() == 1);

        layout(rv).getChildAt(0).performClick();
        Intent toSettings = shadowOf(main).getNextStartedActivity();
        WorkoutSettingsActivity settings = Robolectric.buildActivity(WorkoutSettingsActivity.class,
                parcelled(toSettings)).setup().get();
        assertTrue(settings.findViewById(R.id.wednsdayButton).isSelected());
        type(settings, R.id.workoutNameField, "Arms+");
        settings.findViewById(R.id.wednsdayButton).performClick();
        settings.findViewById(R.id.sundayButton).performClick();
        RecyclerView rows = layout((RecyclerView) settings.findViewById(R.id.recyclerView));
        rows.getChildAt(0).performClick();
        Intent toExercise = shadowOf(settings).getNextStartedActivity();
        Activity ex = Robolectric.buildActivity(ExerciseSettingsActivity.class,
                parcelled(toExercise)).setup().get();
        type(ex, R.id.exerciseTouchesField, "4");
        shadowOf(ex).clickMenuItem(R.id.workout_settings_menu_ok);
        returnResult(ex, settings, toExercise);
        rows.getChildAt(1).findViewById(R.id.exerciseListItemDeleteButton).performClick();

        settings.findViewById(R.id.addExercisesFromListButton).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        MaterialDialog dialog = (MaterialDialog) ((DialogFragment) settings
                .getSupportFragmentManager().findFragmentByTag("dialog_add_from_list")).getDialog();
        ListView picks = (ListView) dialog.findViewById(android.R.id.list);
        for (int i = 0; i < picks.getCount(); i++)
            if (((CustomExercise) picks.getItemAtPosition(i)).getName().equals("Dip"))
                picks.performItemClick(picks.getAdapter().getView(i, null, picks), i, i);
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        shadowOf(settings).clickMenuItem(R.id.workout_settings_menu_ok);
        returnResult(settings, main, toSettings);

        idleUntil(() -> describe(db().getCustomWorkoutDao().queryForId(w.getId()))
                .equals("Arms+ [1, 2] [Curl4, Push1, Dip1]"));
        shadowOf(Looper.getMainLooper()).idle();
        Toolbar cardBar = (Toolbar) layout(rv).getChildAt(0).findViewById(R.id.actionToolbar);
        assertEquals("Arms+", cardBar.getTitle());

        cardBar.getMenu().performIdentifierAction(R.id.workout_list_item_menu_delete, 0);
        shadowOf(Looper.getMainLooper()).idle();
        ((MaterialDialog) ((DialogFragment) main.getSupportFragmentManager()
                .findFragmentByTag("workout_delete_dialog")).getDialog())
                .getActionButton(DialogAction.POSITIVE).performClick();
        idleUntil(() -> rv.getAdapter().getItemCount() == 0 && history.getAdapter().getItemCount() == 0);
        assertEquals(0, db().getCustomWorkoutDao().countOf() + db().getCustomExerciseDao().countOf()
                + db().getScheduleDao().countOf() + db().getHistoryDao().countOf());
    }

    /** Stores a workout the way the workouts tab does. */
    static CustomWorkout store(String name, int[] days, CustomExercise... exercises)
            throws Exception {
        CustomWorkoutDao dao = db().getCustomWorkoutDao();
        CustomWorkout w = dao.newWorkout();
        w.setName(name);
        w.getExercises();
        w.getShedule();
        for (CustomExercise e : exercises)
            w.addExercise(e);
        for (int d : days)
            w.addSchedule(new Schedule(d));
        dao.create(w);
        return w;
    }

    static CustomExercise exercise(String name, int approaches, int between, int after) {
        CustomExercise e = new CustomExercise();
        e.setBaseExercise(new Exercise());
        e.setName(name);
        e.setApproaches(approaches);
        e.setBetween(between);
        e.setAfter(after);
        return e;
    }

    /** Name, sorted days and exercises (name and approaches) as stored. */
    static String describe(CustomWorkout w) throws Exception {
        List<String> names = new ArrayList<>();
        for (CustomExercise e : w.getForeignExercises())
            names.add(e.getName() + e.getApproaches());
        List<Integer> days = w.getDays();
        Collections.sort(days);
        return w.getName() + " " + days + " " + names;
    }

    static void addExercise(Activity settings, String name, String approaches, String between,
                            String after, String description) {
        settings.findViewById(R.id.addExerciseButton).performClick();
        Intent toExercise = shadowOf(settings).getNextStartedActivity();
        Activity ex = Robolectric.buildActivity(ExerciseSettingsActivity.class,
                parcelled(toExercise)).setup().get();
        type(ex, R.id.exerciseNameField, name);
        type(ex, R.id.exerciseTouchesField, approaches);
        type(ex, R.id.exerciseBetweenField, between);
        type(ex, R.id.exerciseAfterField, after);
        type(ex, R.id.exerciseDescriptionField, description);
        shadowOf(ex).clickMenuItem(R.id.workout_settings_menu_ok);
        returnResult(ex, settings, toExercise);
    }

    /**
     * Hands the finished activity's result to its caller the way Android does: through a parcel,
     * so the caller gets copies of the objects, not the ones the finished screen holds.
     */
    static void returnResult(Activity finished, Activity caller, Intent request) {
        assertTrue(finished.isFinishing());
        Intent data = shadowOf(finished).getResultIntent();
        shadowOf(caller).receiveResult(request, shadowOf(finished).getResultCode(),
                data == null ? null : parcelled(data));
    }

    /** An intent as it arrives after crossing process boundaries. */
    static Intent parcelled(Intent intent) {
        Parcel parcel = Parcel.obtain();
        try {
            intent.writeToParcel(parcel, 0);
            parcel.setDataPosition(0);
            Intent copy = Intent.CREATOR.createFromParcel(parcel);
            copy.setExtrasClassLoader(WorkoutListFragmentTest.class.getClassLoader());
            return copy;
        } finally {
            parcel.recycle();
        }
    }

    static void type(Activity activity, int fieldId, String text) {
        ((TextInputLayout) activity.findViewById(fieldId)).getEditText().setText(text);
    }

    static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    static RecyclerView layout(RecyclerView rv) {
        rv.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 720, 1280);
        return rv;
    }

    static <T extends Fragment> T fragment(MainPageActivity main, Class<T> cls) {
        for (Fragment f : main.getSupportFragmentManager().getFragments())
            if (cls.isInstance(f))
                return cls.cast(f);
        throw new AssertionError(cls + " not found");
    }
}
