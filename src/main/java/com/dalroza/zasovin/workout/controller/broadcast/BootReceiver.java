/*
 * Restores the daily workout reminder after a boot broadcast when reminders are enabled. The time
 * comes from stored preferences, falling back to a timestamp built from the default hour and
 * minute, and is handed to the reminder manager.
 */
package com.dalroza.zasovin.workout.controller.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.dalroza.zasovin.workout.preference.ApplicationPreferences;
import com.dalroza.zasovin.workout.util.ReminderManager;
import com.dalroza.zasovin.workout.util.Util;

import java.util.Calendar;

/**
 * Boot-completed listener for notifications about unique workouts presence.
 */
public class BootReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // Read application settings
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // Reminders count as enabled when the preference was never written.
        boolean remind = prefs.getBoolean("pref_reminders", true);
        if (remind) {
            // User has asked for notifications, set them up
            long defaultTimeStamp = Util.TimeUtils.getTimeStamp(
                    ApplicationPreferences.REMINDERS_HOUR_DEFAULT,
                    ApplicationPreferences.REMINDERS_MINUTE_DEFAULT);
            // Only the hour and minute of the stored timestamp are kept; they are rebuilt into a
            // Calendar so the reminder is scheduled by time of day, not by the original date.
            long timeStamp = prefs.getLong("pref_reminders_time", defaultTimeStamp);
            int hour = Util.TimeUtils.getHourFromTimeStamp(timeStamp);
            int minute = Util.TimeUtils.getMinuteFromTimeStamp(timeStamp);
            Calendar wrapper = Util.TimeUtils.wrapIntoCalendar(hour, minute);
            ReminderManager reminderManager = new ReminderManager(context);
            reminderManager.setUp(wrapper);
        }
    }
}
