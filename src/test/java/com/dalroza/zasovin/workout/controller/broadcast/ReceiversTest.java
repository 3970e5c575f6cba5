/*
 * Drives the reminder, boot and locale-change receivers under Robolectric, either by sending
 * system broadcasts or by firing the alarm's PendingIntent directly, then checks what they leave
 * in the shadow alarm and notification managers and in the database. The shadow managers come from
 * fields built from the runtime application, so the alarms that ReminderManager sets show up in
 * the same list the assertions read. fireAlarm and assertTomorrowsAlarm work as a pair. The first
 * takes the alarm it set off the shadow list before sending it, so the next peek sees only the
 * alarm the receiver set for the following day.
 */
package com.dalroza.zasovin.workout.controller.broadcast;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;

import com.dalroza.zasovin.workout.AppTest;
import com.dalroza.zasovin.workout.R;
import com.dalroza.zasovin.workout.controller.activity.MainPageActivity;
import com.dalroza.zasovin.workout.controller.activity.TodayTrainingActivity;
import com.dalroza.zasovin.workout.controller.service.UpdateLocaleService;
import com.dalroza.zasovin.workout.model.Schedule;
import com.dalroza.zasovin.workout.model.workout.ProgramWorkout;
import com.dalroza.zasovin.workout.orm.dao.ProgramWorkoutDao;
import com.dalroza.zasovin.workout.util.ReminderManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNotificationManager;

import java.util.Arrays;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.stream.Collectors;

import static com.dalroza.zasovin.workout.StoredRecords.reminder;
import static com.dalroza.zasovin.workout.StoredRecords.workout;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** The receivers and the service, reached through broadcasts and the alarm's PendingIntent. */
@RunWith(RobolectricTestRunner.class)
public class ReceiversTest extends AppTest {

    /**
     * The application Robolectric runs for this test, from which both system services below are
     * taken.
     */
    private final Application mApp = RuntimeEnvironment.getApplication();
    private final AlarmManager mAlarmManager = (AlarmManager) mApp.getSystemService(Context.ALARM_SERVICE);
    /**
     * Shadow view of the alarm manager. It records every alarm set or cancelled through
     * mAlarmManager, including those set by ReminderManager instances built from the same
     * application.
     */
    private final ShadowAlarmManager mAlarms = shadowOf(mAlarmManager);
    /**
     * Shadow of the notification manager, used to count posted notifications and fetch them by id.
     */
    private final ShadowNotificationManager mNotifications =
            shadowOf((NotificationManager) mApp.getSystemService(Context.NOTIFICATION_SERVICE));

    /**
     * A first round with one due workout gives the single notification with sound and vibration
     * off. A second round with two due items and both switched on gives the stacked one.
     */
    @Test
    public void reminderPostsOneNotificationForOneDueItemAndStackedOneForTwo() throws Exception {
        // Calendar weekdays run from 1 (Sunday) to 7 (Saturday).
        int today = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
        workout("Legs", today);
        // today % 7 + 1 is tomorrow's weekday, wrapping Saturday (7) to Sunday (1) and taking
        // Tuesday (3) to 4, so Arms is never due today and only Legs counts.
        workout("Arms", today % 7 + 1);

        fireAlarm();
        // The receiver posts asynchronously, so the test waits until the notification appears
        // instead of asserting at once.
        idleUntil(() -> mNotifications.size() == 1);
        Notification single = mNotifications.getNotification(ReminderManager.SINGLE_NOTIFICATION_ID);
        // Title and text are joined with a space to compare the whole sentence at once.
        assertEquals("Time to train Legs", single.extras.getCharSequence(Notification.EXTRA_TITLE) + " "
                + single.extras.getCharSequence(Notification.EXTRA_TEXT));
        // The content intent carries a back stack of two intents: the main page first, with
        // today's training opened on top of it.
        Intent[] opens = shadowOf(single.contentIntent).getSavedIntents();
        assertEquals(MainPageActivity.class.getName(), opens[0].getComponent().getClassName());
        assertEquals(TodayTrainingActivity.class.getName(), opens[1].getComponent().getClassName());
        // Sound and vibration preferences are unset at this point, so no vibration pattern and no
        // default flags are expected.
        assertNull(single.vibrate);
        assertEquals(0, single.defaults);
        assertTomorrowsAlarm();

        PreferenceManager.getDefaultSharedPreferences(mApp).edit()
                .putBoolean("pref_reminders_sound", true).putBoolean("pref_reminders_vibration", true).commit();
        // Gives the first stored program today's weekday, so two items are now due: that program
        // and Legs.
        db().getProgramDao().queryForAll().get(0).addSchedule(new Schedule(today));
        fireAlarm();
        // Two, because the single notification from the first round stays posted beside the
        // stacked one, which uses a different id.
        idleUntil(() -> mNotifications.size() == 2);
        Notification stacked = mNotifications.getNotification(ReminderManager.STACKED_NOTIFICATION_ID);
        // The stacked notification's number is the count of due items, here 2.
        assertEquals(2, stacked.number);
        // the two searchers run on threads of their own, so the lines come in either order
        assertEquals("100 push-ups, Legs", Arrays.stream(stacked.extras.getCharSequenceArray(
                Notification.EXTRA_TEXT_LINES)).map(Object::toString).sorted().collect(Collectors.joining(", ")));
        // The Android vibration pattern starts with a delay of 0 ms, then vibrates for 1000 ms.
        assertEquals("[0, 1000]", Arrays.toString(stacked.vibrate));
        // Only the sound flag is set in defaults; vibration comes from the explicit pattern
        // instead.
        assertEquals(Notification.DEFAULT_SOUND, stacked.defaults);
    }

    /**
     * With no workout due on any day, firing the alarm posts nothing but still re-arms it.
     */
    @Test
    public void reminderWithNothingDueStillSetsTomorrowsAlarm() throws Exception {
        fireAlarm();
        // The only alarm on the list afterwards is the one the receiver set, because fireAlarm
        // removed its own.
        idleUntil(() -> !mAlarms.getScheduledAlarms().isEmpty());
        assertTomorrowsAlarm();
        assertEquals(0, mNotifications.size());
    }

    @Test
    public void bootSetsReminderAtStoredTimeOfDayOnlyWithRemindersOn() throws Exception {
        new ReminderManager(mApp).enableBootReceiver(); // as the first start does
        // The stored date lies in the past. Only its time of day, 07:30, is expected to carry over
        // to the new alarm.
        long stored = new GregorianCalendar(2015, Calendar.MARCH, 2, 7, 30).getTimeInMillis();
        PreferenceManager.getDefaultSharedPreferences(mApp).edit().putLong("pref_reminders_time", stored).commit();

        mApp.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        idleUntil(() -> mAlarms.getScheduledAlarms().size() == 1);
        // reminder formats the alarm as its receiver's simple name followed by the trigger time as
        // HH:mm.
        assertEquals("NotificationReceiver 07:30", reminder(mAlarms.peekNextScheduledAlarm()));

        // getNextScheduledAlarm also removes the alarm from the shadow list, so together with the
        // cancel the list starts empty for the second boot.
        mAlarmManager.cancel(mAlarms.getNextScheduledAlarm().operation);
        PreferenceManager.getDefaultSharedPreferences(mApp).edit().putBoolean("pref_reminders", false).commit();
        mApp.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        // A single idle is enough here: the check is that no alarm appears, so there is nothing to
        // wait for.
        shadowOf(mApp.getMainLooper()).idle();
        assertEquals(0, mAlarms.getScheduledAlarms().size());
    }

    @Test
    public void localeChangeRewritesStoredProgramTextsFromResources() throws Exception {
        ProgramWorkoutDao dao = db().getProgramDao();
        ProgramWorkout program = dao.queryForAll().get(0);
        // The program's texts are set to values that match no resource, so a rewrite can be seen.
        program.setName("100 Liegestütze");
        program.setRecommendation("alt");
        program.setDefineLevelMessage("alt");
        dao.update(program);

        mApp.sendBroadcast(new Intent(Intent.ACTION_LOCALE_CHANGED));
        shadowOf(mApp.getMainLooper()).idle();
        // Robolectric records a started service without running it, so the test builds the service
        // from the captured intent.
        Intent start = shadowOf(mApp).getNextStartedService();
        assertEquals(UpdateLocaleService.class.getName(), start.getComponent().getClassName());
        // startCommand passes flags 0 and start id 1, as the system would for a first start.
        UpdateLocaleService service =
                Robolectric.buildService(UpdateLocaleService.class, start).create().startCommand(0, 1).get();
        // The service finishes its work off the main thread and stops itself, so stopping marks
        // the end of the rewrite.
        idleUntil(() -> shadowOf(service).isStoppedBySelf());

        // Reads the row again so the assertions see what the service wrote, not the object changed
        // above.
        ProgramWorkout rewritten = dao.queryForId(program.getId());
        assertEquals(mApp.getString(R.string.push_ups_name), rewritten.getName());
        assertEquals(mApp.getString(R.string.push_ups_recommendation), rewritten.getRecommendation());
        assertEquals(mApp.getString(R.string.push_ups_define_level_message), rewritten.getDefineLevelMessage());
    }

    /** Another manager, as the receivers and the settings build one, keeps the alarm already set. */
    @Test
    public void anotherReminderManagerKeepsTheAlarmAlreadySet() {
        // Each call builds a fresh ReminderManager, as the receivers and the settings do. The
        // second one must not cancel the PendingIntent the first one registered.
        new ReminderManager(mApp).setUp(System.currentTimeMillis() + 1000);
        new ReminderManager(mApp).enableBootReceiver();
        assertFalse(shadowOf(mAlarms.peekNextScheduledAlarm().operation).isCanceled());
    }

    /** Sets the alarm as the app does and fires its PendingIntent as AlarmManager would. */
    private void fireAlarm() throws Exception {
        // The alarm is set one second ahead so that it is a real future alarm, then sent at once
        // without waiting for its time.
        new ReminderManager(mApp).setUp(System.currentTimeMillis() + 1000);
        // Taking the alarm off the list before sending it leaves only the one the receiver sets in
        // response.
        mAlarms.getNextScheduledAlarm().operation.send();
    }

    private void assertTomorrowsAlarm() {
        // The alarm set by the receiver is measured from now.
        long ahead = mAlarms.peekNextScheduledAlarm().triggerAtTime - System.currentTimeMillis();
        // 86400000 ms is one day. The 60000 ms tolerance allows one minute for the second of lead
        // time in fireAlarm and for test run time.
        assertEquals(86400000L, ahead, 60000);
    }
}
