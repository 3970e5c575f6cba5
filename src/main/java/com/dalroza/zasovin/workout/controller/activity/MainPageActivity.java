/*
 * Hosts the main page and starts one-time application setup when created. Preference defaults are
 * applied on the main thread, then ApplicationInitTask runs init off the main thread: on first
 * start it schedules the daily reminder, then it may trim old history records. When any record was
 * deleted, the task refreshes the history tab on the main thread.
 */
package com.dalroza.zasovin.workout.controller.activity;

import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.preference.PreferenceManager;

import com.j256.ormlite.dao.Dao;
import com.dalroza.zasovin.workout.R;
import com.dalroza.zasovin.workout.controller.fragment.HistoryFragment;
import com.dalroza.zasovin.workout.controller.fragment.MainPageFragment;
import com.dalroza.zasovin.workout.controller.top.AbstractActivity;
import com.dalroza.zasovin.workout.controller.top.TabFragment;
import com.dalroza.zasovin.workout.model.History;
import com.dalroza.zasovin.workout.orm.DataBaseHelperFactory;
import com.dalroza.zasovin.workout.preference.ApplicationPreferences;
import com.dalroza.zasovin.workout.util.HistoryManager;
import com.dalroza.zasovin.workout.util.ReminderManager;
import com.dalroza.zasovin.workout.util.Util;

import java.sql.SQLException;

public class MainPageActivity extends AbstractActivity{

    @Override
    protected Fragment createFragment() {
        return MainPageFragment.newInstance();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With readAgain false, the XML defaults are applied only once. Inflating the preferences
        // needs a looper, so this runs here rather than in the task.
        PreferenceManager.setDefaultValues(this, R.xml.preferences, false);

        // Runs init on a worker thread so the database work does not block the UI.
        new ApplicationInitTask().execute();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Releases shared helpers held for the theme and date formatting when this activity is
        // destroyed.
        releaseThemeProvider();
        Util.DateUtils.release();
    }

    /**
     * The reminder is set only while pref_first_start is still true, and the flag is then cleared
     * so later starts skip it; the return value is the number of deleted history records.
     */
    private int init() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        boolean firstStart = prefs.getBoolean("pref_first_start", true);

        // on the first start set up the reminder at 09:00 AM
        if (firstStart) {
            ReminderManager reminderManager = new ReminderManager(this);
            reminderManager.setUp(Util.TimeUtils.wrapIntoCalendar(
                    ApplicationPreferences.REMINDERS_HOUR_DEFAULT,
                    ApplicationPreferences.REMINDERS_MINUTE_DEFAULT));
            reminderManager.enableBootReceiver();

            prefs.edit().putBoolean("pref_first_start", false).apply();
        }

        return cleanHistory(prefs);
    }

    /**
     * Trims history to the configured size and returns the number of rows removed, or 0 when
     * trimming is skipped or fails.
     */
    private int cleanHistory(SharedPreferences prefs) {
        boolean blockClean = prefs.getBoolean("pref_history_clean_block", false);
        boolean writeHistory = prefs.getBoolean("pref_history_write", true);
        boolean clean = prefs.getBoolean("pref_history", false);

        int deleted = 0;
        // Trimming needs pref_history on and is skipped only when the block flag is set and
        // history writing is off; with writing off, one trim sets the block and later starts skip
        // until writing is turned back on.
        if (clean && !(blockClean && !writeHistory)) {
            // The limit is stored as a string, so "100" is the default and is parsed to an int.
            int maxHistorySize = Integer.parseInt(prefs.getString("pref_history_records", "100"));
            try {
                Dao<History, Long> historyDao = DataBaseHelperFactory.getHelper(this).getHistoryDao();

                deleted = HistoryManager.cleanHistory(historyDao, maxHistorySize);
                prefs.edit().putBoolean("pref_history_clean_block", !writeHistory).apply();
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }

        return deleted;
    }

    private class ApplicationInitTask extends AsyncTask<Void, Void, Integer> {

        @Override
        protected Integer doInBackground(Void... params) {
            return init();
        }

        @Override
        protected void onPostExecute(Integer result) {
            super.onPostExecute(result);

            // updates the history tab when records were deleted
            if (result > 0) {
                FragmentManager manager = getSupportFragmentManager();
                Fragment fragment = manager.findFragmentById(R.id.fragmentContainer);
                if (fragment != null && fragment instanceof TabFragment.TabsListener) {
                    ((TabFragment.TabsListener) fragment).updateTab(HistoryFragment.TAB_POSITION);
                }
            }
        }
    }

}
