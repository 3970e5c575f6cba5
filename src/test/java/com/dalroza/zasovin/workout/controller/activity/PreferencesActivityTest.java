/*
 * Exercises the settings screen: PreferencesActivity is opened from the main menu or directly, its
 * PreferencesFragment is taken from fragmentContainer, and clickRow scrolls the preference list to
 * a key, clicks the row and returns the MaterialDialog shown under PreferencesFragment.DIALOG_TAG.
 * Each test then types, drags or picks in that dialog and checks the stored preference, the row's
 * summary and, for the reminder, the single scheduled alarm read by alarm(). The fields share the
 * application's default preferences with the code under test. Tests that need the first start's
 * defaults and alarm call startMain, which waits until pref_first_start turns false.
 */
package com.dalroza.zasovin.workout.controller.activity;

import android.app.AlarmManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.DialogFragment;
import android.support.v7.preference.PreferenceFragmentCompat;
import android.support.v7.preference.PreferenceGroup;
import android.support.v7.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.text.InputType;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.dalroza.zasovin.workout.AppTest;
import com.dalroza.zasovin.workout.R;
import com.dalroza.zasovin.workout.controller.broadcast.BootReceiver;
import com.dalroza.zasovin.workout.controller.broadcast.NotificationReceiver;
import com.dalroza.zasovin.workout.controller.fragment.PreferencesFragment;
import com.dalroza.zasovin.workout.timer.FlickerTimerTick;
import com.dalroza.zasovin.workout.timer.SoundTimerTick;
import com.dalroza.zasovin.workout.timer.TimerTickFactory;
import com.dalroza.zasovin.workout.timer.VibratorTimerTick;
import com.dalroza.zasovin.workout.util.ThemeProvider;
import com.dalroza.zasovin.workout.widget.TimePicker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Job 8: the settings screen, reached from the main menu, and what each dialog stores and sets.
 */
@RunWith(RobolectricTestRunner.class)
public class PreferencesActivityTest extends AppTest {

    private final Context mApp = RuntimeEnvironment.getApplication();
    private final SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(mApp);

    @Test
    public void recordLimitAndReminderTimeAreStoredThroughTheirDialogsAndTheAlarmIsSet() throws Exception {
        // Starting the main screen first lets the first start store its defaults and set its
        // reminder before settings open.
        ActivityController<MainPageActivity> main = startMain();
        PreferencesFragment fragment = openSettings(main);

        MaterialDialog dialog = clickRow(fragment, "pref_history_records");
        ((EditText) dialog.getCustomView().findViewById(R.id.editText)).setText("250");
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        assertEquals("250", mPrefs.getString("pref_history_records", null));
        assertEquals("250", fragment.findPreference("pref_history_records").getSummary());

        dialog = clickRow(fragment, "pref_reminders_time");
        // The hour knob from 9 to 6, then the minute knob from 12 to 6 (the dial's rim lies a
        // 20dp knob radius inside the view); the switch makes it PM.
        View dial = dialog.getCustomView().findViewById(R.id.timePicker);
        // measure(0, 0) asks with UNSPECIFIED sizes, giving the dial its own size although the
        // dialog is never laid out.
        dial.measure(0, 0);
        float c = dial.getMeasuredWidth() / 2f;
        // c is the dial's centre and r the radius in pixels where the knob runs, 20dp converted
        // with the screen density.
        float r = c - 20 * dial.getResources().getDisplayMetrics().density;
        // Left of centre (9 o'clock) to below it (6 o'clock) moves the hour to 6; the next drag,
        // top (12) to bottom (6), moves the minutes from 0 to 30.
        drag(dial, c - r, c, c, c + r);
        drag(dial, c, c - r, c, c + r);
        dialog.getCustomView().findViewById(R.id.switcher).performClick();
        // After the switch, the labels read 18 and PM.
        assertEquals("18:30 PM", labels(dialog));
        dialog.getActionButton(DialogAction.POSITIVE).performClick();

        // The stored long is a timestamp; only its local hour and minute are compared.
        assertEquals("18:30", hourMinute(mPrefs.getLong("pref_reminders_time", 0)));
        assertEquals("18:30", fragment.findPreference("pref_reminders_time").getSummary());
        // The reminder alarm is moved to 18:30.
        assertEquals("18:30", alarm());

        // Opened again, the screen shows both stored values from the start.
        fragment = openSettings();
        assertEquals("250", fragment.findPreference("pref_history_records").getSummary());
        assertEquals("18:30", fragment.findPreference("pref_reminders_time").getSummary());
    }

    /** The first start writes the XML's defaults; each must be the one the code assumes. */
    @Test
    public void writtenDefaultsAreTheOnesTheCodeAssumes() {
        // With nothing stored yet, readAgain false still writes every default from
        // R.xml.preferences.
        PreferenceManager.setDefaultValues(mApp, R.xml.preferences, false);
        Map<String, ?> stored = mPrefs.getAll();
        String[] on = {"pref_timer", "pref_history_write", "pref_reminders"};
        String[] off = {"pref_screen", "pref_history", "pref_reminders_sound", "pref_reminders_vibration"};
        // Booleans are compared as Boolean objects; a missing key gives null and fails with the
        // key as message.
        for (String key : on)
            assertEquals(key, true, stored.get(key));
        for (String key : off)
            assertEquals(key, false, stored.get(key));
        // The record limit is stored as the string "100", not as a number.
        assertEquals("100", stored.get("pref_history_records"));
        assertEquals("summer_theme", stored.get("pref_theme"));
        assertEquals("sound_timer_tick", stored.get("pref_timer_type"));
    }

    @Test
    public void listDialogChecksTheCurrentValueAndStoresTheChosenOneOnlyOnOk() throws Exception {
        PreferencesFragment fragment = openSettings();

        MaterialDialog dialog = clickRow(fragment, "pref_timer_type");
        ListView list = (ListView) dialog.getCustomView().findViewById(android.R.id.list);
        // The default sound tick is entry 0, so it is checked when the dialog opens.
        assertEquals(0, list.getCheckedItemPosition());
        // Entry 2 is picked and then cancelled; the stored value must stay the default.
        list.performItemClick(null, 2, 2);
        dialog.getActionButton(DialogAction.NEGATIVE).performClick();
        assertEquals("sound_timer_tick", mPrefs.getString("pref_timer_type", "sound_timer_tick"));

        dialog = clickRow(fragment, "pref_timer_type");
        list = (ListView) dialog.getCustomView().findViewById(android.R.id.list);
        assertEquals(0, list.getCheckedItemPosition());
        list.performItemClick(null, 2, 2);
        // The same pick confirmed with OK stores entry 2's value, and its entry "Flicker" becomes
        // the summary.
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        assertEquals("flicker_timer_tick", mPrefs.getString("pref_timer_type", null));
        assertEquals("Flicker", fragment.findPreference("pref_timer_type").getSummary());

        // Every value offered is one a run can make its tick from.
        CharSequence[] values = ((android.support.v7.preference.ListPreference)
                fragment.findPreference("pref_timer_type")).getEntryValues();
        // Ordered like the entry values, so value i must build an instance of ticks[i] through
        // TimerTickFactory.
        Class<?>[] ticks = {SoundTimerTick.class, VibratorTimerTick.class, FlickerTimerTick.class};
        assertEquals(ticks.length, values.length);
        for (int i = 0; i < values.length; i++)
            assertEquals(ticks[i], TimerTickFactory.get(fragment.getActivity(), values[i].toString()).getClass());
    }

    @Test
    public void recordLimitDialogKeepsTheValueOnCancelAndOnAnEmptyOkAndTakesFourDigits() throws Exception {
        PreferencesFragment fragment = openSettings();

        MaterialDialog dialog = clickRow(fragment, "pref_history_records");
        EditText edit = (EditText) dialog.getCustomView().findViewById(R.id.editText);
        // The field opens at the stored default and takes digits only.
        assertEquals("100", edit.getText().toString());
        assertEquals(InputType.TYPE_CLASS_NUMBER, edit.getInputType());
        edit.setText("12345");
        // At most four characters are kept: "12345" becomes "1234".
        assertEquals("1234", edit.getText().toString());
        dialog.getActionButton(DialogAction.NEGATIVE).performClick();
        assertEquals("100", mPrefs.getString("pref_history_records", null));

        dialog = clickRow(fragment, "pref_history_records");
        ((EditText) dialog.getCustomView().findViewById(R.id.editText)).setText("");
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        assertEquals("100", mPrefs.getString("pref_history_records", null));
    }

    @Test
    public void reminderTimeDialogOpensAtTheStoredTimeAndCancelKeepsIt() throws Exception {
        PreferencesFragment fragment = openSettings();

        MaterialDialog dialog = clickRow(fragment, "pref_reminders_time");
        // With no stored time, the dialog opens at 09:00 AM.
        assertEquals("09:00 AM", labels(dialog));
        ((TimePicker) dialog.getCustomView().findViewById(R.id.timePicker)).setHour(20);
        dialog.getActionButton(DialogAction.NEGATIVE).performClick();
        assertFalse(mPrefs.contains("pref_reminders_time"));
        assertNull(alarm());

        dialog = clickRow(fragment, "pref_reminders_time");
        TimePicker picker = (TimePicker) dialog.getCustomView().findViewById(R.id.timePicker);
        picker.setHour(7);
        picker.setMinute(5);
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        // 7:05 is stored and summarised as "07:05"; reopened, the dialog shows AM with the switch
        // off.
        assertEquals("07:05", fragment.findPreference("pref_reminders_time").getSummary());

        dialog = clickRow(fragment, "pref_reminders_time");
        assertEquals("07:05 AM", labels(dialog));
        assertFalse(((SwitchCompat) dialog.getCustomView().findViewById(R.id.switcher)).isChecked());
    }

    @Test
    public void remindersSwitchSetsOrCancelsTheAlarmWithTheBootReceiver() throws Exception {
        PreferencesFragment fragment = openSettings();
        ComponentName boot = new ComponentName(mApp, BootReceiver.class);
        PackageManager pm = mApp.getPackageManager();

        // The reminders switch starts on, so the first click turns it off; the second turns it on,
        // which sets the alarm at the default 09:00 and enables BootReceiver.
        clickRow(fragment, "pref_reminders");
        assertFalse(mPrefs.getBoolean("pref_reminders", true));
        clickRow(fragment, "pref_reminders");
        assertEquals("09:00", alarm());
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, pm.getComponentEnabledSetting(boot));

        // Turning it off again cancels the alarm and disables the BootReceiver component.
        clickRow(fragment, "pref_reminders");
        assertNull(alarm());
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, pm.getComponentEnabledSetting(boot));
    }

    @Test
    public void chosenThemeShowsTheRestartNoticeAndColoursTheScreensAfterARestart() throws Exception {
        ActivityController<MainPageActivity> main = startMain();
        PreferencesFragment fragment = openSettings(main);
        // The two themes' primary colours tell which one ThemeProvider and the toolbar use.
        int summer = mApp.getResources().getColor(R.color.summer_primary);
        int winter = mApp.getResources().getColor(R.color.winter_primary);

        MaterialDialog dialog = clickRow(fragment, "pref_theme");
        ListView list = (ListView) dialog.getCustomView().findViewById(android.R.id.list);
        // Entry 1 is the winter theme.
        list.performItemClick(null, 1, 1);
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        assertEquals("winter_theme", mPrefs.getString("pref_theme", null));
        assertEquals("Winter", fragment.findPreference("pref_theme").getSummary());
        // A restart notice is shown, and ThemeProvider still gives summer's colour; the new theme
        // takes effect only on the next start.
        MaterialDialog notice = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertTrue(notice.isShowing());
        assertEquals(mApp.getString(R.string.restart_app), notice.getContentView().getText().toString());
        assertEquals(summer, ThemeProvider.get().getThemedColor("primary"));

        fragment.getActivity().finish();
        // Settings and main are torn down, so the new MainPageActivity starts with winter in both
        // ThemeProvider and its toolbar background.
        main.pause().stop().destroy();
        MainPageActivity again = Robolectric.buildActivity(MainPageActivity.class).setup().get();
        assertEquals(winter, ThemeProvider.get().getThemedColor("primary"));
        assertEquals(winter, ((ColorDrawable) again.findViewById(R.id.actionToolbar).getBackground()).getColor());
    }

    private ActivityController<MainPageActivity> startMain() throws Exception {
        ActivityController<MainPageActivity> main = Robolectric.buildActivity(MainPageActivity.class).setup();
        // The first start's background task sets pref_first_start to false; waiting for it keeps
        // its writes out of the rest of the test.
        idleUntil(() -> !mPrefs.getBoolean("pref_first_start", true));
        return main;
    }

    /** The main menu's settings item, and the screen it starts. */
    private static PreferencesFragment openSettings(ActivityController<MainPageActivity> main) {
        // clickMenuItem runs the options item, and the started intent must name
        // PreferencesActivity.
        shadowOf(main.get()).clickMenuItem(R.id.main_menu_settings);
        Intent intent = shadowOf(main.get()).getNextStartedActivity();
        assertEquals(PreferencesActivity.class.getName(), intent.getComponent().getClassName());
        return settingsFragment(Robolectric.buildActivity(PreferencesActivity.class, intent).setup().get());
    }

    private PreferencesFragment openSettings() {
        return settingsFragment(Robolectric.buildActivity(PreferencesActivity.class,
                new Intent(mApp, PreferencesActivity.class)).setup().get());
    }

    private static PreferencesFragment settingsFragment(PreferencesActivity activity) {
        return (PreferencesFragment) activity.getSupportFragmentManager()
                .findFragmentById(R.id.fragmentContainer);
    }

    /** Clicks the preference's row in the list and returns the dialog it opens, if any. */
    static MaterialDialog clickRow(PreferenceFragmentCompat fragment, String key) {
        // Idling first lets pending list updates apply before the adapter is read.
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = fragment.getListView();
        // The preference adapter maps the key to its list position.
        int position = ((PreferenceGroup.PreferencePositionCallback) list.getAdapter())
                .getPreferenceAdapterPosition(key);
        list.scrollToPosition(position);
        // Measuring and laying out after the scroll creates the holder for that position, so
        // findViewHolderForAdapterPosition can return it.
        list.measure(0, 0);
        list.layout(0, 0, list.getWidth(), list.getHeight());
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        // Idling again lets the click's dialog fragment be added before it is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment dialogFragment = (DialogFragment) fragment.getFragmentManager()
                .findFragmentByTag(PreferencesFragment.DIALOG_TAG);
        // A row such as the reminders switch opens no dialog, giving null.
        return dialogFragment == null ? null : (MaterialDialog) dialogFragment.getDialog();
    }

    private static void drag(View view, float fromX, float fromY, float toX, float toY) {
        // All three events share one time: DOWN at the start point, MOVE and UP at the end, a drag
        // in one step.
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, fromY, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, toX, toY, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, toX, toY, 0));
    }

    private static String labels(MaterialDialog dialog) {
        // E.g. "09:00 AM".
        return text(dialog, R.id.hoursTextView) + ":" + text(dialog, R.id.minutesTextView) + " "
                + text(dialog, R.id.ampmLabel);
    }

    private static CharSequence text(MaterialDialog dialog, int id) {
        return ((TextView) dialog.getCustomView().findViewById(id)).getText();
    }

    private static String hourMinute(long time) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(time);
        // E.g. a time of 6:30 in the evening gives "18:30".
        return String.format("%02d:%02d", c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE));
    }

    /** The time of the reminder alarm, or null when none is set. */
    private String alarm() {
        ShadowAlarmManager alarms = shadowOf((AlarmManager) mApp.getSystemService(Context.ALARM_SERVICE));
        List<ShadowAlarmManager.ScheduledAlarm> scheduled = alarms.getScheduledAlarms();
        if (scheduled.isEmpty())
            return null;
        // More than one alarm fails the test, and the one alarm's PendingIntent must target
        // NotificationReceiver.
        assertEquals(1, scheduled.size());
        Intent fired = shadowOf(scheduled.get(0).operation).getSavedIntent();
        assertEquals(NotificationReceiver.class.getName(), fired.getComponent().getClassName());
        return hourMinute(scheduled.get(0).getTriggerAtMs());
    }
}
