/*
 * Checks the work MainPageActivity starts off the main thread on each launch, against the default
 * shared preferences and the shadow alarm manager. start() builds the activity, then queues a
 * marker on AsyncTask.SERIAL_EXECUTOR and idles until it runs, so tasks queued before it have
 * completed. Each test keeps the same order: records and preferences are stored first, then a
 * start, then the database count and preference flags are read.
 */
package com.dalroza.zasovin.workout.controller.activity;

import android.app.AlarmManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.support.v7.preference.PreferenceManager;

import com.dalroza.zasovin.workout.AppTest;
import com.dalroza.zasovin.workout.controller.broadcast.BootReceiver;
import com.dalroza.zasovin.workout.model.workout.CustomWorkout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.Date;
import java.util.concurrent.atomic.AtomicBoolean;

import static com.dalroza.zasovin.workout.StoredRecords.reminder;
import static com.dalroza.zasovin.workout.StoredRecords.run;
import static com.dalroza.zasovin.workout.StoredRecords.workout;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** What each start does off the main thread: the first start's reminder, the history cleanup. */
@RunWith(RobolectricTestRunner.class)
public class MainPageActivityInitTest extends AppTest {

    /**
     * The application's default preferences, the same store the start reads, so values written
     * here steer it.
     */
    private final Context mApp = RuntimeEnvironment.getApplication();
    private final SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(mApp);

    @Test
    public void firstStartSetsNineOClockReminderAndBootReceiverOnce() throws Exception {
        start();
        ShadowAlarmManager alarms = shadowOf((AlarmManager) mApp.getSystemService(Context.ALARM_SERVICE));
        // Exactly one alarm after the first start, which reminder() renders as the receiver and
        // the time "NotificationReceiver 09:00".
        assertEquals(1, alarms.getScheduledAlarms().size());
        assertEquals("NotificationReceiver 09:00", reminder(alarms.peekNextScheduledAlarm()));
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, mApp.getPackageManager()
                .getComponentEnabledSetting(new ComponentName(mApp, BootReceiver.class)));
        assertEquals("100", mPrefs.getString("pref_history_records", null));

        ((AlarmManager) mApp.getSystemService(Context.ALARM_SERVICE)).cancel(alarms.getNextScheduledAlarm().operation);
        start();
        assertEquals(0, alarms.getScheduledAlarms().size());
    }

    @Test
    public void historyCleanupKeepsLimitUnlessBlockedWithWritingOff() throws Exception {
        CustomWorkout w = workout("W");
        // Three runs a second apart with a limit of "2", stored as a string, so the cleanup must
        // delete one.
        for (int i = 0; i < 3; i++)
            run(w, new Date(System.currentTimeMillis() - i * 1000), true);
        mPrefs.edit().putBoolean("pref_history", true).putString("pref_history_records", "2").commit();

        // writing on: cleaned, never blocked
        start();
        assertEquals(2, db().getHistoryDao().countOf());
        assertEquals(false, mPrefs.getBoolean("pref_history_clean_block", true));

        // writing off: this cleanup runs and blocks the next
        run(w, new Date(), true);
        // With writing off, this start still cleans four runs down to two but sets
        // pref_history_clean_block to true.
        mPrefs.edit().putBoolean("pref_history_write", false).commit();
        start();
        assertEquals(2, db().getHistoryDao().countOf());
        assertEquals(true, mPrefs.getBoolean("pref_history_clean_block", false));

        run(w, new Date(), true);
        // The block holds: the third run added since is not removed, leaving three.
        start();
        assertEquals(3, db().getHistoryDao().countOf());

        // writing on again: the block is ignored and cleared
        mPrefs.edit().putBoolean("pref_history_write", true).commit();
        // Writing on again, the start cleans three down to two and resets the block to false.
        start();
        assertEquals(2, db().getHistoryDao().countOf());
        assertEquals(false, mPrefs.getBoolean("pref_history_clean_block", true));
    }

    /** Starts the app and waits until its init task, queued first on the serial executor, is done. */
    private void start() throws Exception {
        Robolectric.buildActivity(MainPageActivity.class).setup();
        AtomicBoolean passed = new AtomicBoolean();
        // The marker runs after the tasks queued before it on the serial executor, so seeing it
        // set means the init task is done.
        AsyncTask.SERIAL_EXECUTOR.execute(() -> passed.set(true));
        idleUntil(passed::get);
    }
}
