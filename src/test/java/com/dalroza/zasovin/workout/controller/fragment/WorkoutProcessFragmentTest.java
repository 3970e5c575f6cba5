/*
 * Drives a stored custom workout through the preview and process screens under Robolectric and
 * checks what the run leaves in the database: the History row, its notes and the workout's last
 * date. Workouts come from the store and exercise helpers of CustomWorkoutDaoTest, and screens are
 * started and read with the helpers of WorkoutListFragmentTest. Rests pass by moving the main
 * looper's clock with pass, so a test controls how many seconds of a rest go by. Each test stores
 * its workout before starting any screen, since the screens read it by id.
 */
package com.dalroza.zasovin.workout.controller.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.support.v7.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Checkable;
import android.widget.EditText;
import android.widget.ViewAnimator;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.dalroza.zasovin.widget.ProgressBar;
import com.dalroza.zasovin.workout.AppTest;
import com.dalroza.zasovin.workout.R;
import com.dalroza.zasovin.workout.controller.activity.HistoryDetailsActivity;
import com.dalroza.zasovin.workout.controller.activity.MainPageActivity;
import com.dalroza.zasovin.workout.controller.activity.PreviewActivity;
import com.dalroza.zasovin.workout.controller.activity.ProcessActivity;
import com.dalroza.zasovin.workout.model.History;
import com.dalroza.zasovin.workout.model.workout.CustomWorkout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Calendar;

import static android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
import static com.dalroza.zasovin.workout.controller.fragment.WorkoutListFragmentTest.fragment;
import static com.dalroza.zasovin.workout.controller.fragment.WorkoutListFragmentTest.layout;
import static com.dalroza.zasovin.workout.controller.fragment.WorkoutListFragmentTest.returnResult;
import static com.dalroza.zasovin.workout.controller.fragment.WorkoutListFragmentTest.start;
import static com.dalroza.zasovin.workout.controller.fragment.WorkoutListFragmentTest.text;
import static com.dalroza.zasovin.workout.orm.dao.CustomWorkoutDaoTest.exercise;
import static com.dalroza.zasovin.workout.orm.dao.CustomWorkoutDaoTest.store;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Job 3: a custom workout run from the start button of its card.
 */
@RunWith(RobolectricTestRunner.class)
public class WorkoutProcessFragmentTest extends AppTest {

    /** Robolectric's media player plays only sources it was told about: the raw tick sound. */
    @Before
    public void playableTickSound() {
        // The lambda ignores the source it is given, so every source gets the same default media
        // info.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
    }

    @Test
    public void runsTwoExerciseWorkoutToItsEnd() throws Exception {
        // Push has 2 approaches with a 3-second rest between them and 4 seconds after; Squat has 1
        // approach and no rest, so the run counts 3 approaches in all.
        CustomWorkout w = store("Morning", new int[]{Calendar.MONDAY},
                exercise("Push", 2, 3, 4), exercise("Squat", 1, 0, 0));
        MainPageActivity main = Robolectric.buildActivity(MainPageActivity.class).setup().get();
        RecyclerView rv = (RecyclerView) fragment(main, WorkoutListFragment.class).getView()
                .findViewById(R.id.verticalRecyclerView);
        // The workouts list fills after setup, so the test idles until it holds the one stored
        // workout.
        idleUntil(() -> rv.getAdapter().getItemCount() == 1);
        layout(rv).getChildAt(0).findViewById(R.id.startButton).performClick();
        // Started activities are only recorded on the shadow, so each next screen is built from
        // the recorded intent by hand.
        Intent toPreview = shadowOf(main).getNextStartedActivity();
        Activity preview = start(PreviewActivity.class, toPreview).get();
        assertEquals("Morning", text(preview.getWindow().getDecorView(), R.id.workoutNameTextView));
        preview.findViewById(R.id.pressToStart).performClick();
        Intent toProcess = shadowOf(preview).getNextStartedActivity();
        Activity process = start(ProcessActivity.class, toProcess).get();
        View v = process.getWindow().getDecorView();
        // Robolectric keeps windows GONE, and a chronometer counts only in a shown window.
        v.findViewById(R.id.PauseableChronometer1).dispatchWindowVisibilityChanged(View.VISIBLE);
        View next = v.findViewById(R.id.nextButton);
        ViewAnimator panels = (ViewAnimator) v.findViewById(R.id.processViewAnimator);
        // With default settings the screen does not keep the display on; the last test commits
        // pref_screen and sees the flag set.
        assertEquals(0, process.getWindow().getAttributes().flags & FLAG_KEEP_SCREEN_ON);

        assertEquals("Push 1/2", position(v));
        // This click ends approach 1 and starts the 3-second rest; pass(0) runs the posted work
        // without moving the clock, so the rest still shows its full 3.
        next.performClick();
        pass(0);
        assertEquals("rest 3", "rest " + text(v, R.id.restTimerTextView));
        // During a rest the next button stays checked.
        assertTrue(((Checkable) next).isChecked());
        // Five seconds cover the 3-second rest, after which the second Push approach is shown.
        pass(5000);
        assertEquals("Push 2/2", position(v));
        // The note is typed while Push is current, which is why it is stored later as "Push: felt
        // good".
        v.findViewById(R.id.addQuickNoteButton).performClick();
        note(v, R.id.quickNoteEditText, "felt good");
        next.performClick();
        pass(0);
        // Ending Push's last approach starts its 4-second after-rest instead of the between-rest.
        assertEquals("rest 4", "rest " + text(v, R.id.restTimerTextView));
        // One second into that rest the screen already names the next exercise.
        pass(1000);
        assertEquals("Next exercise Squat", text(v, R.id.currentExerciseLabelTextView) + " "
                + text(v, R.id.nameExerciseTextView));
        pass(5000);
        assertEquals("Squat 1/1", position(v));
        ProgressBar progress = (ProgressBar) v.findViewById(R.id.workoutProgressBar);
        // Two of the three approaches are done, both of them Push.
        assertEquals("2.0/3.0", progress.getCurrentValue() + "/" + progress.getMaxValue());
        // Squat has no rest, so ending its only approach goes straight to the third panel, where
        // the last note is asked for.
        next.performClick();
        assertEquals(2, panels.getDisplayedChild());
        ((EditText) v.findViewById(R.id.lastNoteEditText)).setText("tired");
        // This click closes the run and writes the History row.
        next.performClick();

        History h = db().getHistoryDao().queryForAll().get(0);
        // The clock moved 0 + 5 + 0 + 1 + 5 = 11 seconds, so the stored duration reads 00:1
        // followed by one digit.
        assertTrue(h.getDuration().matches("00:1\\d"));
        assertEquals("true tired [Push: felt good]", h.isEnded() + " " + h.getLastNote() + " " + notes(h));
        // An ended run sets the workout's last date; after the interrupted run in
        // backInterruptsWithRecordAndHistoryOffWritesNone it stays null.
        assertNotNull(db().getCustomWorkoutDao().queryForId(w.getId()).getLastDate());
        // The process result goes back to the preview and then the preview's result to the main
        // page, after which the history tab lists the new row.
        returnResult(process, preview, toProcess);
        assertEquals(Activity.RESULT_OK, shadowOf(preview).getResultCode());
        returnResult(preview, main, toPreview);
        RecyclerView history = (RecyclerView) fragment(main, HistoryFragment.class).getView()
                .findViewById(R.id.verticalRecyclerView);
        idleUntil(() -> history.getAdapter().getItemCount() == 1);

        // When the same workout is started again, the preview's first list item is a message about
        // the last run, and its action button opens that History row.
        layout(rv).getChildAt(0).findViewById(R.id.startButton).performClick();
        preview = start(PreviewActivity.class, shadowOf(main).getNextStartedActivity()).get();
        View message = layout((RecyclerView) preview.findViewById(R.id.verticalRecyclerView)).getChildAt(0);
        assertEquals("Results of your last training", text(message, R.id.messageTextView));
        message.findViewById(R.id.actionButton).performClick();
        Intent details = shadowOf(preview).getNextStartedActivity();
        assertEquals(HistoryDetailsActivity.class.getName(), details.getComponent().getClassName());
        // A missing extra would read as the default 0.
        assertEquals(h.getId(), details.getLongExtra("HistoryDetailsFragment.EXTRA_HISTORY_ID", 0));
    }

    @Test
    public void workoutWithoutExercisesIsNotStarted() throws Exception {
        // A workout with no days and no exercises, opened in the preview with the id and type 1
        // extras the preview reads.
        Activity preview = start(PreviewActivity.class, new Intent()
                .putExtra("WorkoutPreviewFragment.workout_id", store("Empty", new int[0]).getId())
                .putExtra("WorkoutPreviewFragment.workout_type", 1)).get();
        preview.findViewById(R.id.pressToStart).performClick();
        // Instead of starting the process screen, the preview only shows a toast.
        assertEquals("This workout has no exercises", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(preview).getNextStartedActivity());
    }

    @Test
    public void backInterruptsWithRecordAndHistoryOffWritesNone() throws Exception {
        // Plank has 2 approaches, a 3-second rest between them and nothing after.
        CustomWorkout w = store("Evening", new int[0], exercise("Plank", 2, 3, 0));
        // Writes the preference defaults before the first run, so that run sees stored settings.
        settings();
        Activity a = process(w).get();
        a.findViewById(R.id.nextButton).performClick();
        // Back asks for confirmation, and the positive button stops the run part way.
        a.onBackPressed();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        assertTrue(a.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(a).getResultCode());
        // Even an interrupted run is written: not ended but with a duration, while the workout's
        // last date stays null.
        History h = db().getHistoryDao().queryForAll().get(0);
        assertFalse(h.isEnded());
        assertNotNull(h.getDuration());
        assertNull(db().getCustomWorkoutDao().queryForId(w.getId()).getLastDate());

        // With history writing off, the second, completed run adds no row, so the count stays at
        // the 1 row the first run wrote; the run still returns RESULT_OK and sets the last date.
        settings().edit().putBoolean("pref_history_write", false).commit();
        Activity b = process(w).get();
        b.findViewById(R.id.nextButton).performClick();
        pass(5000);
        b.findViewById(R.id.nextButton).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(b).getResultCode());
        assertEquals(1, db().getHistoryDao().countOf());
        assertNotNull(db().getCustomWorkoutDao().queryForId(w.getId()).getLastDate());
    }

    /** Recreated in a rest paused by the user: the rest goes on from its seconds left on resume. */
    @Test
    public void recreatedScreenKeepsPositionPauseRestAndNotes() throws Exception {
        // Committed before the screen starts, so the keep-screen-on flag is set on creation.
        settings().edit().putBoolean("pref_screen", true).commit();
        // Row has 2 approaches with a 5-second rest between them.
        CustomWorkout w = store("Noon", new int[0], exercise("Row", 2, 5, 0));
        ActivityController<ProcessActivity> c = process(w);
        assertTrue((c.get().getWindow().getAttributes().flags & FLAG_KEEP_SCREEN_ON) != 0);
        c.get().findViewById(R.id.addQuickNoteButton).performClick();
        note(c.get().getWindow().getDecorView(), R.id.quickNoteEditText, "back hurts");
        // The click ends approach 1, and 2.5 seconds into the 5-second rest the user pauses it.
        c.get().findViewById(R.id.nextButton).performClick();
        pass(2500);
        c.get().findViewById(R.id.pauseButton).performClick();

        // recreate destroys the screen and builds a new one from its saved state.
        View v = c.recreate().get().getWindow().getDecorView();
        // Ten paused seconds leave the rest where it stopped: about 2.5 seconds left, shown as 2,
        // with the position already at the second approach.
        pass(10000);
        assertEquals("Row 2/2, rest 2", position(v) + ", rest " + text(v, R.id.restTimerTextView));
        // Resuming lets the rest run out within the next 5 seconds.
        v.findViewById(R.id.pauseButton).performClick();
        pass(5000);
        assertEquals("Row 2/2", position(v));
        // The first click ends the last approach; the second leaves the last-note panel and ends
        // the run.
        v.findViewById(R.id.nextButton).performClick();
        v.findViewById(R.id.nextButton).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(c.get()).getResultCode());
        History h = db().getHistoryDao().queryForAll().get(0);
        // The note taken before the recreate survives it and lands in the single History row.
        assertEquals("1 true [Row: back hurts]", db().getHistoryDao().countOf() + " " + h.isEnded()
                + " " + notes(h));
    }

    /** The settings the first start writes. */
    private static SharedPreferences settings() {
        Context app = RuntimeEnvironment.getApplication();
        // With readAgain false the defaults are written only if they were never set, so values a
        // test commits afterwards are not overwritten by a later call.
        PreferenceManager.setDefaultValues(app, R.xml.preferences, false);
        return PreferenceManager.getDefaultSharedPreferences(app);
    }

    /** ProcessActivity started with the extras PreviewFragment puts. */
    private static ActivityController<ProcessActivity> process(CustomWorkout w) {
        // Returns the controller rather than the activity so a test can also recreate the screen.
        return start(ProcessActivity.class, new Intent()
                .putExtra("WorkoutProcessFragment.extra_workout_id", w.getId())
                .putExtra("WorkoutPreviewFragment.workout_type", 1));
    }

    /**
     * Reads the current exercise as "name current/total", e.g. "Push 1/2".
     */
    private static String position(View v) {
        return text(v, R.id.nameExerciseTextView) + " " + text(v, R.id.currentTouchesCountTextView)
                + "/" + text(v, R.id.sumTouchesCountTextView);
    }

    private static void note(View v, int field, String text) {
        EditText edit = (EditText) v.findViewById(field);
        edit.setText(text);
        // Sends the Done action, as a keyboard would once the text is in.
        edit.onEditorAction(EditorInfo.IME_ACTION_DONE);
    }

    private static String notes(History h) {
        StringBuilder out = new StringBuilder();
        // With one note on Push this gives "[Push: felt good]".
        h.getNotes().forEach(n -> out.append(n.getAppropriateExerciseName()).append(": ").append(n.getNote()));
        return "[" + out + "]";
    }

    private static void pass(long millis) {
        // idleFor moves the main looper's clock by the given time and runs the tasks that fall
        // due; with 0 it runs only the tasks already due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }
}
