/*
 * Schedules a reminder alarm that broadcasts to NotificationReceiver, switches the BootReceiver
 * component on or off, and posts notifications that list search results and open
 * TodayTrainingActivity. All alarm methods share the static PendingIntent, so only one reminder
 * alarm exists at a time, and setting it again replaces the earlier time. The vibration and sound
 * settings come from the default shared preferences each time a notification is built.
 */
package com.dalroza.zasovin.workout.util;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;

import com.dalroza.zasovin.workout.R;
import com.dalroza.zasovin.workout.controller.activity.TodayTrainingActivity;
import com.dalroza.zasovin.workout.controller.broadcast.BootReceiver;
import com.dalroza.zasovin.workout.controller.broadcast.NotificationReceiver;
import com.dalroza.zasovin.workout.search.result.SearchResult;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class ReminderManager {

    /**
     * Separate ids let a single-result notification and a stacked one be shown side by side;
     * posting again with the same id replaces the earlier notification.
     */
    public static final int SINGLE_NOTIFICATION_ID = 1;
    public static final int STACKED_NOTIFICATION_ID = 2;
    /**
     * Static, so remove() on any instance cancels the same broadcast. Each constructor replaces
     * it, and FLAG_UPDATE_CURRENT returns the same PendingIntent, so an alarm already set with it
     * stays in place.
     */
    private static PendingIntent sPendingIntent;

    private Context mContext;

    public ReminderManager(Context context) {
        mContext = context;
        Intent intent = new Intent(context, NotificationReceiver.class);
        sPendingIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * Takes an absolute wall-clock time in milliseconds, and RTC_WAKEUP wakes the device when it
     * arrives. From KitKat on, set may deliver late to batch alarms, so setExact is used there.
     */
    public void setUp(long timeInMilis) {
        AlarmManager alarmManager = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT)
            alarmManager.set(AlarmManager.RTC_WAKEUP, timeInMilis, sPendingIntent);
        else //new methods, different api
            alarmManager.setExact(AlarmManager.RTC_WAKEUP, timeInMilis, sPendingIntent);
    }

    /**
     * Mutates the given calendar. Example: called at 18:00 with 07:30 of the same day, the time
     * has passed, so one day is added and the alarm fires at 07:30 the next day.
     */
    public void setUp(Calendar time) {
        Calendar now = Calendar.getInstance();
        if (time.before(now)) //set tomorrow
            time.add(Calendar.DATE, 1);
        setUp(time.getTime().getTime());
    }

    public void setUp(Date time) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(time);
        setUp(calendar);
    }

    public void remove() {
        AlarmManager alarmManager = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(sPendingIntent);
    }

    /**
     * Enables the BootReceiver component so the system may deliver broadcasts to it; DONT_KILL_APP
     * keeps the running process from being stopped by the change.
     */
    public void enableBootReceiver() {
        ComponentName receiver = new ComponentName(mContext, BootReceiver.class);
        PackageManager pm = mContext.getPackageManager();
        pm.setComponentEnabledSetting(receiver,
                PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                PackageManager.DONT_KILL_APP);
    }

    /**
     * A disabled component receives no broadcasts, and the setting persists until
     * enableBootReceiver is called.
     */
    public void disableBootReceiver() {
        ComponentName receiver = new ComponentName(mContext, BootReceiver.class);
        PackageManager pm = mContext.getPackageManager();
        pm.setComponentEnabledSetting(receiver,
                PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                PackageManager.DONT_KILL_APP);
    }

    /**
     * Builds an inbox-style notification with one line per result name and the result count as its
     * number, posted under the stacked id.
     */
    public void notifyAboutMultipleResults(List<SearchResult> results) {
        String title = mContext.getResources().getString(R.string.notification_recent_workouts_title);
        String text = mContext.getResources().getString(R.string.notification_recent_workouts_text);

        NotificationCompat.Builder builder = createBaseBuilder(title, text);
        builder.setNumber(results.size());
        builder.setContentIntent(createContentIntent());

        NotificationCompat.InboxStyle inboxStyle = new NotificationCompat.InboxStyle(builder);
        String bigContentTitle = mContext.getResources().getString(R.string.notification_recent_workouts_big_content_title);
        inboxStyle.setBigContentTitle(bigContentTitle);
        for (SearchResult r : results)
            inboxStyle.addLine(r.getName());
        issueNotification(builder.build(), STACKED_NOTIFICATION_ID);
    }

    /**
     * Shows the single result's name as the content text, under its own id.
     */
    public void notifyAboutSingleResult(SearchResult result) {
        String title = mContext.getResources().getString(R.string.notification_recent_workouts_title);

        NotificationCompat.Builder builder = createBaseBuilder(title, result.getName());
        builder.setContentIntent(createContentIntent());
        issueNotification(builder.build(), SINGLE_NOTIFICATION_ID);
    }

    private NotificationCompat.Builder createBaseBuilder(String title, String text) {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(mContext);
        // Auto-cancel removes the notification once it is tapped, and the ticker repeats the
        // title.
        builder.setSmallIcon(R.drawable.ic_notification)
                .setContentTitle(title)
                .setContentText(text)
                .setTicker(title)
                .setAutoCancel(true);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mContext);
        // Both options are off when the user never set them.
        boolean vibrate = prefs.getBoolean("pref_reminders_vibration", false);
        boolean sound = prefs.getBoolean("pref_reminders_sound", false);
        if (vibrate)
            builder.setVibrate(new long[]{0, 1000});
        if (sound)
            builder.setDefaults(Notification.DEFAULT_SOUND);
        return builder;
    }

    private PendingIntent createContentIntent() {
        Intent intent = new Intent(mContext, TodayTrainingActivity.class);
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(mContext);
        // Puts the activity's declared parent activities beneath it, so pressing Back from the
        // notification leads through them instead of leaving the app.
        stackBuilder.addParentStack(TodayTrainingActivity.class).addNextIntent(intent);
        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent for every notification
        // and updates its extras.
        return stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    private void issueNotification(Notification notification, int id) {
        NotificationManager notificationManager =
                (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.notify(id, notification);
    }
}
