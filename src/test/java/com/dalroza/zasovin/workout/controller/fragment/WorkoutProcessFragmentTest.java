package com.dalroza.zasovin.workout.controller.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.support.v7.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.Checkable;
import android.widget.EditText;
import android.widget.ViewAnimator;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.dalroza.zasovin.workout.AppTest;
import com.dalroza.zasovin.workout.R;
import com.dalroza.zasovin.workout.controller.activity.HistoryDetailsActivity;
import com.dalroza.zasovin.workout.controller.activity.MainPageActivity;
import com.dalroza.zasovin.workout.controller.activity.PreviewActivity;
import com.dalroza.zasovin.workout.controller.activity.ProcessActivity;
import com.dalroza.zasovin.workout.model.History;
import com.dalroza.zasovin.workout.model.Note;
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
import java.util.Date;
import java.util.List;

import static com.dalroza.zasovin.workout.controller.fragment.WorkoutListFragmentTest.exercise;
import static com.dalroza.zasovin.workout.controller.fragment.WorkoutListFragmentTest.fragment;
import static com.dalroza.zasovin.workout.controller.fragment.WorkoutListFragmentTest.layout;
import static com.dalroza.zasovin.workout.controller.fragment.WorkoutListFragmentTest.parcelled;
import static com.dalroza.zasovin.workout.controller.fragment.WorkoutListFragmentTest.returnResult;
import static com.dalroza.zasovin.workout.controller.fragment.WorkoutListFragmentTest.store;
import static com.dalroza.zasovin.workout.controller.fragment.WorkoutListFragmentTest.text;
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
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
    }

    @Test
    public void runsTwoExerciseWorkoutToItsEnd() throws Exception {
        CustomWorkout w = store("Morning", new int[]{Calendar.MONDAY},
                exercise("Push", 2, 3, 4), exercise("Squat", 1, 0, 0));
        MainPageActivity main = Robolectric.buildActivity(MainPageActivity.class).setup().get();
        RecyclerView rv = (RecyclerView) fragment(main, WorkoutListFragment.class).getView()
                .findViewById(R.id.verticalRecyclerView);
        idleUntil(() -> rv.getAdapter().getItemCount() == 1);
        layout(rv).getChildAt(0).findViewById(R.id.startButton).performClick();
        Intent toPreview = shadowOf(main).getNextStartedActivity();
        Activity preview = Robolectric.buildActivity(PreviewActivity.class, parcelled(toPreview))
                .setup().get();
        assertEquals("Morning", text(preview.getWindow().getDecorView(), R.id.workoutNameTextView));
        preview.findViewById(R.id.pressToStart).performClick();
        Intent toProcess = shadowOf(preview).getNextStartedActivity();
        Activity process = Robolectric.buildActivity(ProcessActivity.class, parcelled(toProcess))
                .setup().get();
        View v = process.getWindow().getDecorView();
        View next = v.findViewById(R.id.nextButton);
        ViewAnimator panels = (ViewAnimator) v.findViewById(R.id.processViewAnimator);

        assertEquals("Push 1/2", text(v, R.id.nameExerciseTextView) + " "
                + text(v, R.id.currentTouchesCountTextView) + "/" + text(v, R.id.sumTouchesCountTextView));
        next.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, panels.getDisplayedChild());
        assertEquals("3", text(v, R.id.restTimerTextView));
        pass(5);
        assertEquals(0, panels.getDisplayedChild());
        assertEquals("2", text(v, R.id.currentTouchesCountTextView));
        v.findViewById(R.id.addQuickNoteButton).performClick();
        EditText quick = (EditText) v.findViewById(R.id.quickNoteEditText);
        quick.setText("felt good");
        quick.onEditorAction(EditorInfo.IME_ACTION_DONE);
        next.performClick();
        pass(6);
        assertEquals("Squat 1/1", text(v, R.id.nameExerciseTextView) + " "
                + text(v, R.id.currentTouchesCountTextView) + "/" + text(v, R.id.sumTouchesCountTextView));
        next.performClick();
        assertEquals(2, panels.getDisplayedChild());
        ((EditText) v.findViewById(R.id.lastNoteEditText)).setText("tired");
        next.performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(process).getResultCode());

        List<History> records = db().getHistoryDao().queryForAll();
        assertEquals(1, records.size());
        History h = records.get(0);
        assertTrue(h.isEnded());
        assertNotNull(h.getDuration());
        assertEquals("tired", h.getLastNote());
        Note note = h.getNotes().iterator().next();
        assertEquals("Push: felt good", note.getAppropriateExerciseName() + ": " + note.getNote());
        assertNotNull(db().getCustomWorkoutDao().queryForId(w.getId()).getLastDate());

        returnResult(process, preview, toProcess);
        returnResult(preview, main, toPreview);
        RecyclerView history = (RecyclerView) fragment(main, HistoryFragment.class).getView()
                .findViewById(R.id.verticalRecyclerView);
        idleUntil(() -> history.getAdapter().getItemCount() == 1);
    }

    @Test
    public void previewShowsLastRunAndRefusesEmptyWorkout() throws Exception {
        settings();
        CustomWorkout done = store("Done", new int[0], exercise("Lift", 1, 0, 0));
        History run = new History(done.getBaseWorkout(), new Date(), "00:42", null, true);
        db().getHistoryDao().create(run);
        Activity preview = preview(done);
        RecyclerView messages = layout((RecyclerView) preview.findViewById(R.id.verticalRecyclerView));
        assertEquals("Results of your last training", text(messages.getChildAt(0), R.id.messageTextView));
        messages.getChildAt(0).findViewById(R.id.actionButton).performClick();
        Intent details = shadowOf(preview).getNextStartedActivity();
        assertEquals(HistoryDetailsActivity.class.getName(), details.getComponent().getClassName());
        assertEquals(run.getId(), details.getLongExtra("HistoryDetailsFragment.EXTRA_HISTORY_ID", 0));

        Activity empty = preview(store("Empty", new int[0]));
        empty.findViewById(R.id.pressToStart).performClick();
        assertEquals("This workout has no exercises", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(empty).getNextStartedActivity());
    }

    @Test
    public void backInterruptsWithRecordAndHistoryOffWritesNone() throws Exception {
        CustomWorkout w = store("Evening", new int[0], exercise("Plank", 2, 3, 0));
        settings();
        Activity a = process(w).get();
        assertEquals(0, a.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        a.findViewById(R.id.nextButton).performClick();
        a.onBackPressed();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        assertTrue(a.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(a).getResultCode());
        History h = db().getHistoryDao().queryForAll().get(0);
        assertFalse(h.isEnded());
        assertNotNull(h.getDuration());
        assertNull(db().getCustomWorkoutDao().queryForId(w.getId()).getLastDate());

        settings().edit().putBoolean("pref_history_write", false).commit();
        Activity b = process(w).get();
        b.findViewById(R.id.nextButton).performClick();
        pass(5);
        b.findViewById(R.id.nextButton).performClick();
        assertTrue(b.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(b).getResultCode());
        assertEquals(1, db().getHistoryDao().countOf());
        assertNotNull(db().getCustomWorkoutDao().queryForId(w.getId()).getLastDate());
    }

    @Test
    public void recreatedScreenKeepsPositionPauseAndNotes() throws Exception {
        settings().edit().putBoolean("pref_screen", true).commit();
        CustomWorkout w = store("Noon", new int[0], exercise("Row", 2, 3, 0));
        ActivityController<ProcessActivity> c = process(w);
        assertTrue((c.get().getWindow().getAttributes().flags
                & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
        c.get().findViewById(R.id.nextButton).performClick();
        pass(5);
        c.get().findViewById(R.id.addQuickNoteButton).performClick();
        EditText quick = (EditText) c.get().findViewById(R.id.quickNoteEditText);
        quick.setText("back hurts");
        quick.onEditorAction(EditorInfo.IME_ACTION_DONE);
        c.get().findViewById(R.id.pauseButton).performClick();

        c.recreate();
        Activity a = c.get();
        View next = a.findViewById(R.id.nextButton);
        assertEquals("2", text(a.getWindow().getDecorView(), R.id.currentTouchesCountTextView));
        assertTrue(((Checkable) next).isChecked());
        a.findViewById(R.id.pauseButton).performClick();
        next.performClick();
        next.performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        List<History> records = db().getHistoryDao().queryForAll();
        assertEquals(1, records.size());
        assertTrue(records.get(0).isEnded());
        assertEquals("back hurts", records.get(0).getNotes().iterator().next().getNote());
    }

    /** The settings the first start writes. */
    private static SharedPreferences settings() {
        Context app = RuntimeEnvironment.getApplication();
        PreferenceManager.setDefaultValues(app, R.xml.preferences, false);
        return PreferenceManager.getDefaultSharedPreferences(app);
    }

    /** ProcessActivity started with the extras PreviewFragment puts. */
    private static ActivityController<ProcessActivity> process(CustomWorkout w) {
        Intent start = new Intent(RuntimeEnvironment.getApplication(), ProcessActivity.class)
                .putExtra("WorkoutProcessFragment.extra_workout_id", w.getId())
                .putExtra("WorkoutPreviewFragment.workout_type", 1);
        return Robolectric.buildActivity(ProcessActivity.class, start).setup();
    }

    /** PreviewActivity started with the extras a workout card puts. */
    private static Activity preview(CustomWorkout w) {
        Intent start = new Intent(RuntimeEnvironment.getApplication(), PreviewActivity.class)
                .putExtra("WorkoutPreviewFragment.workout_id", w.getId())
                .putExtra("WorkoutPreviewFragment.workout_type", 1);
        return Robolectric.buildActivity(PreviewActivity.class, start).setup().get();
    }

    private static void pass(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }
}
