package com.dalroza.zasovin.workout.controller.broadcast;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;

import com.dalroza.zasovin.workout.AppTest;
import com.dalroza.zasovin.workout.util.ReminderManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.Calendar;
import java.util.GregorianCalendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BootReceiverTest extends AppTest {

    @Test
    public void bootSetsReminderAtStoredTimeOfDayOnlyWithRemindersOn() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        AlarmManager alarmManager = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        ShadowAlarmManager alarms = shadowOf(alarmManager);
        // enabled on the first start; the stored stamp is from another day
        new ReminderManager(app).enableBootReceiver();
        long stored = new GregorianCalendar(2015, Calendar.MARCH, 2, 7, 30).getTimeInMillis();
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putLong("pref_reminders_time", stored).commit();

        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        idleUntil(() -> alarms.getScheduledAlarms().size() == 1);
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        assertEquals(NotificationReceiver.class.getName(),
                shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(alarm.triggerAtTime);
        assertEquals(7, at.get(Calendar.HOUR_OF_DAY));
        assertEquals(30, at.get(Calendar.MINUTE));
        long ahead = alarm.triggerAtTime - System.currentTimeMillis();
        assertTrue(ahead > 0 && ahead <= 86400000L);

        alarmManager.cancel(alarm.operation);
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putBoolean("pref_reminders", false).commit();
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(app.getMainLooper()).idle();
        assertEquals(0, alarms.getScheduledAlarms().size());
    }
}
