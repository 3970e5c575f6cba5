/*
 * Works the programs tab of the main screen as a user would, through Robolectric: opens the card
 * menus' dialogs, follows a levelled program from preview through the process screen and back, and
 * edits a program's schedule in its settings. openProgramsTab builds the main screen and must run
 * before the card and dialog helpers, which rely on the mMain and mList fields it sets. Each
 * screen further along is built from the intent the previous one started, and results are handed
 * back up the chain by hand. Stored state is always read back from the database rather than from
 * the objects on screen. A last test drives the process strip's scroll animation frame by frame on
 * its own.
 */
package com.dalroza.zasovin.workout.controller.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.dalroza.zasovin.widget.ProgressBar;
import com.dalroza.zasovin.workout.AppTest;
import com.dalroza.zasovin.workout.R;
import com.dalroza.zasovin.workout.controller.activity.HistoryActivity;
import com.dalroza.zasovin.workout.controller.activity.MainPageActivity;
import com.dalroza.zasovin.workout.controller.activity.PreviewActivity;
import com.dalroza.zasovin.workout.controller.activity.ProcessActivity;
import com.dalroza.zasovin.workout.controller.activity.ProgramSettingsActivity;
import com.dalroza.zasovin.workout.model.History;
import com.dalroza.zasovin.workout.model.exercise.CommonProgramExercise;
import com.dalroza.zasovin.workout.model.workout.ProgramWorkout;
import com.dalroza.zasovin.workout.specs.PushUp100Spec;
import com.dalroza.zasovin.workout.widget.ProcessScrollView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The programs tab as a user works it: the card menu's dialogs, the settings screen and a run of
 * the day through preview and process.
 */
@RunWith(RobolectricTestRunner.class)
public class ProgramListFragmentTest extends AppTest {

    /**
     * Set by openProgramsTab. It holds the main screen the card helpers and dialogs are looked up
     * in.
     */
    private MainPageActivity mMain;
    /**
     * The programs tab's card list. It is re-laid out on every card lookup.
     */
    private RecyclerView mList;

    private void openProgramsTab() throws Exception {
        // setup runs the activity through create, start, resume and becoming visible.
        mMain = Robolectric.buildActivity(MainPageActivity.class).setup().get();
        // FragmentPagerAdapter tags its fragments as android:switcher:<pager id>:<position>, so
        // position 1 of the main pager is the programs tab.
        ProgramListFragment tab = (ProgramListFragment) WorkoutListFragmentTest.tabs(mMain)
                .findFragmentByTag("android:switcher:" + R.id.mainPager + ":1");
        mList = (RecyclerView) tab.getView().findViewById(R.id.verticalRecyclerView);
        // The five stored programs load asynchronously, so the adapter is awaited before any card
        // is touched.
        idleUntil(() -> mList.getAdapter().getItemCount() == 5);
    }

    /**
     * Robolectric does not lay views out by itself, so this measures and lays out the view at
     * exactly 1080 by 5000 pixels. The generous height lets the list bind view holders for cards
     * further down.
     */
    private static void layOut(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, 5000);
    }

    /**
     * Lays the list out again before each lookup, so a card reflects the adapter's latest data.
     */
    private View card(int position) {
        layOut(mList);
        return mList.findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * Opens a card menu item whose dialog is a DialogFragment. Idling the main looper commits the
     * fragment transaction before it is looked up by tag in the tabs' fragment manager.
     */
    private MaterialDialog openDialog(int card, int menuItem, String tag) {
        Toolbar toolbar = (Toolbar) card(card).findViewById(R.id.actionToolbar);
        assertTrue(toolbar.getMenu().performIdentifierAction(menuItem, 0));
        shadowOf(Looper.getMainLooper()).idle();
        return (MaterialDialog) ((DialogFragment) WorkoutListFragmentTest.tabs(mMain)
                .findFragmentByTag(tag)).getDialog();
    }

    /**
     * Always a fresh database read, so waits and assertions see what the app stored.
     */
    private ProgramWorkout program(long id) throws Exception {
        return db().getProgramDao().queryForId(id);
    }

    private String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void levelledProgramRunsItsDayAndMovesOn() throws Exception {
        // ShadowMediaPlayer needs media info registered for a data source before a player can use
        // it; this registers the timer tick sound by its android.resource URI.
        String pkg = RuntimeEnvironment.getApplication().getPackageName();
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://" + pkg + "/"
                + R.raw.beep_timer_tick), new ShadowMediaPlayer.MediaInfo());
        openProgramsTab();
        int[] names = {R.string.push_ups_name, R.string.pull_ups_25_name, R.string.pull_ups_50_name,
                R.string.press_200_name, R.string.squats_200_name};
        // Cards appear in this fixed order, and card i belongs to program id i + 1.
        for (int i = 0; i < names.length; i++) {
            assertEquals(mMain.getString(names[i]),
                    ((Toolbar) card(i).findViewById(R.id.actionToolbar)).getTitle());
        }

        MaterialDialog level = openDialog(0, R.id.workout_list_item_menu_define_level,
                "ProgramListFragment.DEFINE_LEVEL_DIALOG");
        assertEquals(mMain.getString(R.string.push_ups_define_level_message),
                ((TextView) level.findViewById(R.id.messageTextView)).getText().toString());
        TextInputLayout repeats = (TextInputLayout) level.findViewById(R.id.repeatsField);
        View ok = level.getActionButton(DialogAction.POSITIVE);
        // With the field empty, OK is refused with the enter-value error.
        ok.performClick();
        assertEquals(mMain.getString(R.string.enter_value), repeats.getError().toString());
        // 99999999999 exceeds the int range and is refused as an illegal value, with the dialog
        // left open.
        repeats.getEditText().setText("99999999999");
        ok.performClick();
        assertEquals(mMain.getString(R.string.illegal_value), repeats.getError().toString());
        assertTrue(level.isShowing());
        repeats.getEditText().setText("12");
        // The level label updates while typing: 12 repeats shows level 3.
        assertEquals(" 3", ((TextView) level.findViewById(R.id.levelTextView)).getText().toString());
        ok.performClick();
        assertFalse(level.isShowing());
        // The stored level becomes 2, one below the level shown in the dialog.
        idleUntil(() -> program(1).getLevel() == 2);

        card(0).findViewById(R.id.startButton).performClick();
        Intent toPreview = shadowOf(mMain).getNextStartedActivity();
        // Each next screen is built from the intent the previous one started, since Robolectric
        // only records started activities.
        PreviewActivity preview = Robolectric.buildActivity(PreviewActivity.class, toPreview).setup().get();
        assertEquals(mMain.getString(R.string.push_ups_name), text(preview, R.id.workoutNameTextView));
        preview.findViewById(R.id.pressToStart).performClick();
        Intent toProcess = shadowOf(preview).getNextStartedActivity();
        ProcessActivity process = Robolectric.buildActivity(ProcessActivity.class, toProcess).setup().get();
        // Robolectric does not give windows focus on its own; the process screen receives it here
        // as it would on a device.
        process.getWindow().getDecorView().dispatchWindowFocusChanged(true);
        // The subtitle shows day 1 while the program's stored current day is still 0.
        assertEquals(mMain.getString(R.string.day) + " 1",
                ((Toolbar) process.findViewById(R.id.actionToolbar)).getSubtitle().toString());

        // One card per set of level 2, day 0, with the spec's repeats.
        List<CommonProgramExercise> sets = new PushUp100Spec().getExercises(2, 0);
        // The strip's first child is the container that holds one card per set.
        ViewGroup cards = (ViewGroup) ((ViewGroup) process.findViewById(R.id.horizontalScrollView)).getChildAt(0);
        assertEquals(sets.size(), cards.getChildCount());
        for (int i = 0; i < sets.size(); i++) {
            assertEquals(String.valueOf(sets.get(i).getRepeats()),
                    ((TextView) cards.getChildAt(i).findViewById(R.id.levelTextView)).getText().toString());
        }

        process.findViewById(R.id.addQuickNoteButton).performClick();
        EditText note = (EditText) process.findViewById(R.id.quickNoteEditText);
        note.setText("hard");
        // The DONE editor action submits the quick note, as the keyboard's done key would.
        note.onEditorAction(EditorInfo.IME_ACTION_DONE);
        // Each set but the last is followed by its rest, which must run out before the next set.
        View next = process.findViewById(R.id.nextButton);
        for (CommonProgramExercise set : sets) {
            next.performClick();
            // The looper runs the set's rest time plus two seconds, so the rest countdown is over
            // before the next click.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(set.getTimeout() + 2));
        }
        ((TextInputLayout) process.findViewById(R.id.lastNoteField)).getEditText().setText("good");
        next.performClick();
        // A click on next after the last set, with the last note filled in, ends the workout and
        // finishes the screen.
        assertTrue(process.isFinishing());

        // Results travel back the way Android delivers them: process to preview, then preview to
        // the main screen, which then records the day as done.
        shadowOf(preview).receiveResult(toProcess, shadowOf(process).getResultCode(), null);
        shadowOf(mMain).receiveResult(toPreview, shadowOf(preview).getResultCode(), null);
        idleUntil(() -> program(1).getCurrentDay() == 1);
        // The card's progress bar follows the current day, now 1.
        assertEquals(1f, ((ProgressBar) card(0).findViewById(R.id.progress)).getCurrentValue(), 0f);

        List<History> history = db().getHistoryDao().queryForAll();
        assertEquals(1, history.size());
        assertTrue(history.get(0).isEnded());
        assertEquals("good", history.get(0).getLastNote());
        // The quick note typed during the run is stored on the history record; the last note is
        // stored separately.
        assertEquals("hard", history.get(0).getNotes().iterator().next().getNote());
        ((Toolbar) card(0).findViewById(R.id.actionToolbar)).getMenu()
                .performIdentifierAction(R.id.workout_list_item_menu_history, 0);
        // The card's history menu item opens the history screen for this program, which lists the
        // one record.
        HistoryActivity own = Robolectric.buildActivity(HistoryActivity.class,
                shadowOf(mMain).getNextStartedActivity()).setup().get();
        RecyclerView records = (RecyclerView) own.findViewById(R.id.verticalRecyclerView);
        idleUntil(() -> records.getAdapter().getItemCount() == 1);
    }

    /**
     * Moves one program to a chosen week and another to a chosen cycle through card dialogs, then
     * edits a third program's weekdays in its settings screen and checks its card's schedule text.
     */
    @Test
    public void cardsMoveToWeekOrCycleAndFollowTheirSchedule() throws Exception {
        openProgramsTab();
        MaterialDialog weeks = openDialog(1, R.id.workout_list_item_menu_choose_week,
                "ProgramListFragment.WEEK_CHOICE_DIALOG");
        ListView list = (ListView) weeks.findViewById(android.R.id.list);
        layOut(list);
        // The second program offers six weeks. The item at index 3 reads Week 4, and choosing it
        // moves the program to day 9.
        assertEquals(6, list.getCount());
        assertEquals(mMain.getString(R.string.week) + " 4", list.getAdapter().getItem(3));
        shadowOf(list).performItemClick(3);
        weeks.getActionButton(DialogAction.POSITIVE).performClick();
        idleUntil(() -> program(2).getCurrentDay() == 9);
        assertEquals(9f, ((ProgressBar) card(1).findViewById(R.id.progress)).getCurrentValue(), 0f);

        MaterialDialog cycles = openDialog(2, R.id.workout_list_item_menu_choose_cycle,
                "ProgramListFragment.CYCLE_CHOICE_DIALOG");
        list = (ListView) cycles.findViewById(android.R.id.list);
        layOut(list);
        // The third program offers eleven cycles. Choosing the item at index 6 moves it to day 39.
        assertEquals(11, list.getCount());
        shadowOf(list).performItemClick(6);
        cycles.getActionButton(DialogAction.POSITIVE).performClick();
        idleUntil(() -> program(3).getCurrentDay() == 39);

        // Tapping card 3 opens the settings of program 4, the press program.
        card(3).performClick();
        Intent toSettings = shadowOf(mMain).getNextStartedActivity();
        ProgramSettingsActivity settings = Robolectric.buildActivity(ProgramSettingsActivity.class,
                toSettings).setup().get();
        assertEquals(mMain.getString(R.string.press_200_name), text(settings, R.id.programNameTextView));
        assertEquals(mMain.getString(R.string.press_200_recommendation),
                text(settings, R.id.programRecommendationTextView));
        settings.findViewById(R.id.mondayButton).performClick();
        settings.findViewById(R.id.fridayButton).performClick();
        settings.findViewById(R.id.sundayButton).performClick();
        // The second Sunday click toggles Sunday off again, so only Monday and Friday remain.
        settings.findViewById(R.id.sundayButton).performClick();
        // The days are read from the database before the screen finishes, so each click is stored
        // immediately.
        assertEquals(Arrays.asList(Calendar.MONDAY, Calendar.FRIDAY), program(4).getDays());
        settings.finish();
        // Returning the settings result lets the main screen refresh the card's schedule text.
        shadowOf(mMain).receiveResult(toSettings, shadowOf(settings).getResultCode(), null);
        shadowOf(Looper.getMainLooper()).idle();
        TextView date = (TextView) card(3).findViewById(R.id.workout_list_shedule_textView);
        // The card shows the date DateUtils computes for the stored schedule.
        assertEquals(com.dalroza.zasovin.workout.util.Util.DateUtils.getInstance()
                .getStringDate(program(4), mMain), date.getText().toString());
        assertFalse(date.getText().toString().isEmpty());

        // A new settings screen built from the same intent shows the days as they were stored.
        settings = Robolectric.buildActivity(ProgramSettingsActivity.class, toSettings).setup().get();
        assertTrue(settings.findViewById(R.id.mondayButton).isSelected());
        assertFalse(settings.findViewById(R.id.sundayButton).isSelected());
    }

    /** After a rest the strip reports the next set selected only once it has scrolled there. */
    @Test
    public void nextSetIsSelectedOnceTheStripHasScrolledToIt() {
        // Runs in a bare activity with a strip of three equal cards 600 pixels wide and scrolls
        // one step, counting how often and at what scroll position a card reports being selected.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ProcessScrollView strip = new ProcessScrollView(activity);
        activity.setContentView(strip);
        strip.setAdapter(new ProcessScrollView.Adapter<ProcessScrollView.ViewHolder, CommonProgramExercise>(
                Collections.nCopies(3, new CommonProgramExercise(0, 1, 1))) {
            protected ProcessScrollView.ViewHolder onCreateViewHolder(ViewGroup parent) {
                View item = new View(parent.getContext());
                item.setLayoutParams(new LinearLayout.LayoutParams(600, 100));
                return new ProcessScrollView.ViewHolder(item);
            }
            protected void onBindViewHolder(ProcessScrollView.ViewHolder holder, int position) {}
        });
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // laid out, a while ago
        View window = activity.getWindow().getDecorView();
        window.dispatchWindowFocusChanged(true);
        // Records the scroll position at each selection callback.
        List<Integer> selectedAt = new ArrayList<>();
        strip.setOnPositionChangeListener(new ProcessScrollView.OnPositionChangeListener() {
            public void onViewHolderSelected(ProcessScrollView.ViewHolder h) { selectedAt.add(strip.getScrollX()); }
            public void onViewHolderReleased(ProcessScrollView.ViewHolder h) {}
        });
        int before = strip.getScrollX();
        // Starts an animated scroll to the next card.
        strip.smoothSetNext();
        // A bitmap the size of the window, so the window can be drawn into it once per frame.
        Bitmap frame = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        // Drawing the window each frame lets the strip advance its scroll, as the system's frames
        // would. 40 frames of 16 ms give the animation 640 ms.
        for (int i = 0; i < 40; i++) { // 16 ms animation frames
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            window.draw(new Canvas(frame));
        }
        assertTrue(strip.getScrollX() > before);
        // Exactly one selection callback, and it came at the final scroll position, not partway
        // through the animation.
        assertEquals(Collections.singletonList(strip.getScrollX()), selectedAt);
    }
}
