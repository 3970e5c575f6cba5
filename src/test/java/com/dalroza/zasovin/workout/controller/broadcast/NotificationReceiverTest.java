package com.dalroza.zasovin.workout.controller.broadcast;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;

import com.dalroza.zasovin.workout.AppTest;
import com.dalroza.zasovin.workout.controller.activity.MainPageActivity;
import com.dalroza.zasovin.workout.controller.activity.TodayTrainingActivity;
import com.dalroza.zasovin.workout.model.Schedule;
import com.dalroza.zasovin.workout.model.workout.ProgramWorkout;
import com.dalroza.zasovin.workout.util.ReminderManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNotificationManager;

import java.util.Arrays;
import java.util.Calendar;

import static com.dalroza.zasovin.workout.StoredRecords.workout;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * The daily alarm reaches NotificationReceiver through its PendingIntent, as AlarmManager fires
 * it; the receiver posts what is due today and sets the next day's alarm.
 */
@RunWith(RobolectricTestRunner.class)
public class NotificationReceiverTest extends AppTest {

    private final Context mApp = RuntimeEnvironment.getApplication();
    private final ShadowAlarmManager mAlarms =
            shadowOf((AlarmManager) mApp.getSystemService(Context.ALARM_SERVICE));
    private final ShadowNotificationManager mNotifications =
            shadowOf((NotificationManager) mApp.getSystemService(Context.NOTIFICATION_SERVICE));

    @Test
    public void reminderPostsOneNotificationForOneDueItemAndStackedOneForTwo() throws Exception {
        int today = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
        workout("Legs", today);
        workout("Arms", today % 7 + 1);

        fireAlarm();
        idleUntil(() -> mNotifications.size() == 1);
        Notification single = mNotifications.getNotification(ReminderManager.SINGLE_NOTIFICATION_ID);
        assertEquals("Time to train", single.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Legs", single.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        Intent[] opens = shadowOf(single.contentIntent).getSavedIntents();
        assertEquals(MainPageActivity.class.getName(), opens[0].getComponent().getClassName());
        assertEquals(TodayTrainingActivity.class.getName(), opens[1].getComponent().getClassName());
        assertEquals(null, single.vibrate);
        assertEquals(0, single.defaults & Notification.DEFAULT_SOUND);
        long ahead = mAlarms.peekNextScheduledAlarm().triggerAtTime - System.currentTimeMillis();
        assertEquals(86400000L, ahead, 60000);

        PreferenceManager.getDefaultSharedPreferences(mApp).edit()
                .putBoolean("pref_reminders_sound", true).putBoolean("pref_reminders_vibration", true).commit();

        ProgramWorkout program = db().getProgramDao().queryForAll().get(0);
        program.addSchedule(new Schedule(today));
        fireAlarm();
        idleUntil(() -> mNotifications.size() == 2);
        Notification stacked = mNotifications.getNotification(ReminderManager.STACKED_NOTIFICATION_ID);
        assertEquals(2, stacked.number);
        CharSequence[] lines = stacked.extras.getCharSequenceArray(Notification.EXTRA_TEXT_LINES);
        assertEquals("[Legs, 100 push-ups]", Arrays.toString(lines));
        assertEquals("[0, 1000]", Arrays.toString(stacked.vibrate));
        assertEquals(Notification.DEFAULT_SOUND, stacked.defaults & Notification.DEFAULT_SOUND);
    }

    @Test
    public void reminderWithNothingDueStillSetsTomorrowsAlarm() throws Exception {
        fireAlarm();
        idleUntil(() -> !mAlarms.getScheduledAlarms().isEmpty());
        long ahead = mAlarms.peekNextScheduledAlarm().triggerAtTime - System.currentTimeMillis();
        assertEquals(86400000L, ahead, 60000);
        assertEquals(0, mNotifications.size());
    }

    /** Sets the alarm as the app does and fires its PendingIntent; the next alarm is left set. */
    private void fireAlarm() throws Exception {
        new ReminderManager(mApp).setUp(System.currentTimeMillis() + 1000);
        ShadowAlarmManager.ScheduledAlarm alarm = mAlarms.getNextScheduledAlarm();
        alarm.operation.send();
        idleUntil(() -> true);
    }
}
