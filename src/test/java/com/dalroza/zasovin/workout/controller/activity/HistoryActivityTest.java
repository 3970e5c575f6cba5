/*
 * Drives the history screens end to end under Robolectric: runs are stored first, then
 * MainPageActivity is built and its lists are found through rows(), which looks in the main
 * screen's tabs or in the activity's own fragment manager. Buttons and menu items are clicked, the
 * intent each click records on the shadow is used to build the next activity by hand, and
 * idleUntil waits for background loading before any count or text is checked. text and note join
 * TextView contents into one string, so a single assertEquals checks a whole row.
 */
package com.dalroza.zasovin.workout.controller.activity;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.dalroza.zasovin.workout.AppTest;
import com.dalroza.zasovin.workout.R;
import com.dalroza.zasovin.workout.controller.fragment.HistoryFragment;
import com.dalroza.zasovin.workout.controller.fragment.WorkoutListFragment;
import com.dalroza.zasovin.workout.controller.fragment.WorkoutListFragmentTest;
import com.dalroza.zasovin.workout.model.workout.CustomWorkout;
import com.dalroza.zasovin.workout.util.HistoryManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.Date;

import static com.dalroza.zasovin.workout.StoredRecords.run;
import static com.dalroza.zasovin.workout.StoredRecords.workout;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The history tab, a workout's own history opened from its card, clearing it, a run's details. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class HistoryActivityTest extends AppTest {

    @Test
    public void historyTabOpensDetailsOfRunWithDurationAndNotes() throws Exception {
        // Evening is dated one day back (86400000 ms), so Morning, made now, is expected in the
        // first row and Evening in the second.
        run(workout("Evening"), new Date(System.currentTimeMillis() - 86400000L), false);
        CustomWorkout morning = workout("Morning");
        // The Morning run goes through HistoryManager so it gets notes and a duration; the calls
        // follow a run's order: started, notes, then ended.
        HistoryManager manager = new HistoryManager(morning.getBaseWorkout(),
                db().getBaseWorkoutDao(), db().getHistoryDao());
        manager.workoutStarted();
        manager.addNote("Push-ups", "Easy", "00:01:10", false);
        manager.addNote("Squats", "Knees ache", "00:05:30", false);
        // A note with null label and time and the last flag set; the details screen is expected to
        // show it in lastNoteTextView, not as a row, so only two note rows are awaited.
        manager.addNote(null, "Good day", null, true);
        manager.workoutEnded("00:12:34");

        AppCompatActivity main = Robolectric.buildActivity(MainPageActivity.class).setup().get();
        RecyclerView rows = rows(main, HistoryFragment.class);
        // Loading is asynchronous; two stored runs give two rows.
        idleUntil(() -> rows.getChildCount() == 2);
        assertEquals("Morning Successfully ended", text(rows.getChildAt(0), R.id.workoutNameTextView)
                + " " + text(rows.getChildAt(0), R.id.statusTextView));
        assertEquals("Evening Interrupted", text(rows.getChildAt(1), R.id.workoutNameTextView)
                + " " + text(rows.getChildAt(1), R.id.statusTextView));

        // The click only records the start intent on the shadow; the details activity is then
        // built from that intent.
        rows.getChildAt(0).findViewById(R.id.historyDetailsButton).performClick();
        Intent open = shadowOf(main).getNextStartedActivity();
        Activity details = Robolectric.buildActivity(HistoryDetailsActivity.class, open).setup().get();
        // The subtitle carries the workout's name, and the duration is the string given to
        // workoutEnded.
        assertEquals("Morning", ((Toolbar) details.findViewById(R.id.actionToolbar)).getSubtitle());
        assertEquals("00:12:34", text(details.getWindow().getDecorView(), R.id.durationTextView));
        RecyclerView notes = (RecyclerView) details.findViewById(R.id.notesRecycler);
        idleUntil(() -> notes.getChildCount() == 2);
        assertEquals("Push-ups 00:01:10 Easy", note(notes.getChildAt(0)));
        assertEquals("Squats 00:05:30 Knees ache", note(notes.getChildAt(1)));
        assertEquals(View.VISIBLE, details.findViewById(R.id.lastNoteTextView).getVisibility());
        assertEquals("Good day", text(details.getWindow().getDecorView(), R.id.lastNoteTextView));
    }

    @Test
    public void clearingWorkoutHistoryDeletesOnlyItsRunsAndRefreshesHistoryTab() throws Exception {
        // Two runs of Cleared and one of Kept, so after Cleared's history is cleared exactly one
        // record must remain.
        CustomWorkout cleared = workout("Cleared");
        run(cleared, new Date(), true);
        run(cleared, new Date(), false);
        run(workout("Kept"), new Date(), true);

        AppCompatActivity main = Robolectric.buildActivity(MainPageActivity.class).setup().get();
        RecyclerView historyTab = rows(main, HistoryFragment.class);
        RecyclerView cards = rows(main, WorkoutListFragment.class);
        // The history tab is checked by adapter count, which does not depend on how many rows are
        // laid out; the card list waits for both workout cards.
        idleUntil(() -> historyTab.getAdapter().getItemCount() == 3 && cards.getChildCount() == 2);
        Toolbar card = (Toolbar) cards.getChildAt(0).findViewById(R.id.actionToolbar);
        assertEquals("Cleared", card.getTitle());
        // The card's history menu item is fired directly; the intent must carry Cleared's base
        // workout id, and the -1 fallback would fail the check.
        card.getMenu().performIdentifierAction(R.id.workout_list_item_menu_history, 0);
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(cleared.getBaseWorkout().getId(), open.getLongExtra(HistoryFragment.EXTRA_WORKOUT_ID, -1));

        // Built from that intent, HistoryActivity lists only Cleared's two runs.
        AppCompatActivity own = Robolectric.buildActivity(HistoryActivity.class, open).setup().get();
        RecyclerView rows = rows(own, HistoryFragment.class);
        idleUntil(() -> rows.getAdapter().getItemCount() == 2);
        ((Toolbar) own.findViewById(R.id.tabToolbar)).getMenu()
                .performIdentifierAction(R.id.history_fragment_menu_clear, 0);
        // Idling the main looper lets the confirmation dialog show before getLatestDialog is read.
        shadowOf(own.getMainLooper()).idle();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        // Waits both for the list to empty and for the delete to reach the database, leaving
        // Kept's single record.
        idleUntil(() -> rows.getAdapter().getItemCount() == 0 && db().getHistoryDao().countOf() == 1);
        assertEquals("Kept", db().getHistoryDao().queryForAll().get(0).getWorkout().getName());
        // The empty view is the list parent's second child; its visibility and text show the empty
        // state.
        View empty = ((ViewGroup) rows.getParent()).getChildAt(1);
        assertEquals(View.VISIBLE, empty.getVisibility());
        assertEquals(own.getString(R.string.history_list_empty_text), ((TextView) empty).getText().toString());

        own.finish();
        // Handing the finished screen's result code and intent back to the main activity is
        // expected to reload the history tab, from three rows down to one.
        shadowOf(main).receiveResult(open, shadowOf(own).getResultCode(), shadowOf(own).getResultIntent());
        idleUntil(() -> historyTab.getAdapter().getItemCount() == 1);
    }

    /** The list of the activity's fragment of that type: a tab of the main screen, or its own. */
    static RecyclerView rows(AppCompatActivity activity, Class<? extends Fragment> type) {
        // The main screen keeps its tabs in the fragment manager returned by
        // WorkoutListFragmentTest.tabs; any other activity holds its fragments in its support
        // fragment manager.
        for (Fragment f : (activity instanceof MainPageActivity ? WorkoutListFragmentTest.tabs(activity)
                : activity.getSupportFragmentManager()).getFragments())
            if (type.isInstance(f))
                return (RecyclerView) f.getView().findViewById(R.id.verticalRecyclerView);
        // No fragment of the type fails the test with the type's simple name.
        throw new AssertionError(type.getSimpleName());
    }

    private static String note(View row) {
        // Label, time and note in one string, e.g. "Push-ups 00:01:10 Easy".
        return text(row, R.id.labelTextView) + " " + text(row, R.id.timeLabelTextView) + " " + text(row, R.id.noteTextView);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }
}
