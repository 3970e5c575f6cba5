/*
 * Tests the today screen: workouts and a program are scheduled for the current weekday,
 * TodayTrainingActivity is opened from the main menu or directly, and its ListView is read after
 * background loading. Row buttons record intents on the shadow, and receiveResult answers them as
 * a finished run, an edit or a cancel; the tests check how the list reloads and what result intent
 * goes back to the main screen. Further cases cover leaving the screen while the list loads and
 * recreating it.
 */
package com.dalroza.zasovin.workout.controller.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dalroza.zasovin.workout.AppTest;
import com.dalroza.zasovin.workout.R;
import com.dalroza.zasovin.workout.controller.fragment.HistoryFragment;
import com.dalroza.zasovin.workout.controller.fragment.MainPageFragment;
import com.dalroza.zasovin.workout.model.Schedule;
import com.dalroza.zasovin.workout.model.workout.CustomWorkout;
import com.dalroza.zasovin.workout.model.workout.CustomWorkoutData;
import com.dalroza.zasovin.workout.model.workout.ProgramWorkout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.CountDownLatch;

import static com.dalroza.zasovin.workout.StoredRecords.run;
import static com.dalroza.zasovin.workout.StoredRecords.workout;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class TodayTrainingActivityTest extends AppTest {

    @Test
    public void todayListsWhatIsDueAndReturningFromRunsRefreshesMainTabs() throws Exception {
        // DAY_OF_WEEK runs 1 to 7; today % 7 + 1 is tomorrow, wrapping 7 to 1, so Arms is not due
        // today.
        int today = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
        CustomWorkout legs = workout("Legs", today);
        CustomWorkout core = workout("Core", today);
        workout("Arms", today % 7 + 1);
        // The first seeded program is scheduled today too, giving three rows: the two workouts,
        // then the program.
        ProgramWorkout program = db().getProgramDao().queryForAll().get(0);
        program.addSchedule(new Schedule(today));

        AppCompatActivity main = Robolectric.buildActivity(MainPageActivity.class).setup().get();
        shadowOf(main).clickMenuItem(R.id.main_menu_today);
        Intent openToday = shadowOf(main).getNextStartedActivity();
        Activity todayScreen = Robolectric.buildActivity(TodayTrainingActivity.class, openToday).setup().get();
        ListView list = (ListView) todayScreen.findViewById(R.id.workoutsListView);
        idleUntil(() -> list.getChildCount() == 3);
        // Never-run workouts show "No date"; the program row shows its day, "Day 1".
        assertEquals("Legs No date", row(list, 0));
        assertEquals("Core No date", row(list, 1));
        assertEquals(program.getName() + " Day 1", row(list, 2));

        // a finished run of a workout, an edit that moves the other to tomorrow, a program run
        list.getChildAt(0).findViewById(R.id.searchResultStartButton).performClick();
        Intent preview = shadowOf(todayScreen).getNextStartedActivity();
        assertEquals(PreviewActivity.class.getName(), preview.getComponent().getClassName());
        assertEquals(legs.getId(), preview.getLongExtra("WorkoutPreviewFragment.workout_id", -1));
        // The run is stored before the result arrives, so the reload drops Legs from today's list.
        run(legs, new Date(), true);
        shadowOf(todayScreen).receiveResult(preview, Activity.RESULT_OK, null);
        idleUntil(() -> list.getChildCount() == 2);
        list.getChildAt(0).findViewById(R.id.searchResultViewButton).performClick();
        Intent edit = shadowOf(todayScreen).getNextStartedActivity();
        assertEquals(core.getId(), edit.getLongExtra("workout_id", -1));
        CustomWorkout edited = db().getCustomWorkoutDao().queryForId(core.getId());
        edited.getExercises();
        // Core is moved to tomorrow and sent back as the edit's result, so the reload drops it
        // too.
        edited.setTempSchedule(new ArrayList<>(Arrays.asList(new Schedule(today % 7 + 1))));
        shadowOf(todayScreen).receiveResult(edit, Activity.RESULT_OK, new Intent()
                .putExtra("WorkoutListFragment.extra_result_workout", new CustomWorkoutData(edited)));
        idleUntil(() -> list.getChildCount() == 1);
        list.getChildAt(0).findViewById(R.id.searchResultStartButton).performClick();
        // A program run ending with OK leaves the list empty with its empty view shown; the
        // program's current day is read back as 1.
        shadowOf(todayScreen).receiveResult(shadowOf(todayScreen).getNextStartedActivity(), Activity.RESULT_OK, null);
        idleUntil(() -> list.getChildCount() == 0);
        assertEquals(View.VISIBLE, list.getEmptyView().getVisibility());
        assertEquals(1, db().getProgramDao().queryForId(program.getId()).getCurrentDay());

        todayScreen.finish();
        // Handing the today screen's result to the main activity is expected to reload its history
        // tab, which now holds the one stored run.
        shadowOf(main).receiveResult(openToday, shadowOf(todayScreen).getResultCode(),
                shadowOf(todayScreen).getResultIntent());
        RecyclerView history = HistoryActivityTest.rows(main, HistoryFragment.class);
        idleUntil(() -> history.getAdapter().getItemCount() == 1);
    }

    @Test
    public void leavingWhileTheListLoadsShowsItOnReturn() throws Exception {
        workout("Legs", Calendar.getInstance().get(Calendar.DAY_OF_WEEK));
        CountDownLatch hold = new CountDownLatch(1);
        // The latch is released only after the activity is stopped, so the list's loading is still
        // pending when the screen is left.
        queueTask(hold);
        ActivityController<TodayTrainingActivity> c;
        try {
            c = Robolectric.buildActivity(TodayTrainingActivity.class).setup().pause().stop();
        } finally {
            // Released in finally so a failed build cannot leave the queue blocked.
            hold.countDown();
        }
        // After restart and resume, Legs' one row must show.
        c.restart().resume();
        ListView list = (ListView) c.get().findViewById(R.id.workoutsListView);
        idleUntil(() -> list.getChildCount() == 1);
    }

    @Test
    public void editWithoutDataKeepsRowAndTabsMarkedBeforeRotationStay() throws Exception {
        int today = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
        workout("Legs", today);
        db().getProgramDao().queryForAll().get(0).addSchedule(new Schedule(today));
        ActivityController<TodayTrainingActivity> c = Robolectric.buildActivity(TodayTrainingActivity.class).setup();
        ListView list = (ListView) c.get().findViewById(R.id.workoutsListView);
        idleUntil(() -> list.getChildCount() == 2);
        list.getChildAt(0).findViewById(R.id.searchResultViewButton).performClick();
        // OK with an empty intent carries no workout data, and the list must keep both rows.
        shadowOf(c.get()).receiveResult(shadowOf(c.get()).getNextStartedActivity(), Activity.RESULT_OK, new Intent());
        // Waits for a task queued after the result, so any reload has run before the count.
        AsyncTask<?, ?, ?> after = queueTask(new CountDownLatch(0));
        idleUntil(() -> after.getStatus() == AsyncTask.Status.FINISHED);
        assertEquals(2, list.getCount());

        // recreate rebuilds the activity, and the list loads again.
        ListView restored = (ListView) c.recreate().get().findViewById(R.id.workoutsListView);
        idleUntil(() -> restored.getChildCount() == 2);
        restored.getChildAt(1).findViewById(R.id.searchResultViewButton).performClick();
        shadowOf(c.get()).receiveResult(shadowOf(c.get()).getNextStartedActivity(), Activity.RESULT_CANCELED, null);
        // The edited tabs reported before recreation stay in the result: the cancelled edit still
        // lists tabs 0 and 1 as invalidated.
        assertEquals(Arrays.asList(0, 1), shadowOf(c.get()).getResultIntent()
                .getIntegerArrayListExtra(MainPageFragment.EXTRA_INVALIDATED_TABS));
    }

    private static String row(ListView list, int position) {
        View row = list.getChildAt(position);
        // Name and label joined, e.g. "Legs No date".
        return ((TextView) row.findViewById(R.id.searchResultNameTextView)).getText() + " "
                + ((TextView) row.findViewById(R.id.searchResultLabelTextView)).getText();
    }
}
