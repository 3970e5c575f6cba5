package com.dalroza.zasovin.workout.controller.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.dalroza.zasovin.workout.orm.DataBaseHelper;
import com.dalroza.zasovin.workout.orm.DataBaseHelperFactory;
import com.dalroza.zasovin.workout.orm.dao.CustomWorkoutDao;
import com.dalroza.zasovin.workout.orm.dao.ProgramWorkoutDao;
import com.dalroza.zasovin.workout.search.RecentProgramSearcher;
import com.dalroza.zasovin.workout.search.RecentWorkoutSearcher;
import com.dalroza.zasovin.workout.search.SearchManager;
import com.dalroza.zasovin.workout.search.Searcher;
import com.dalroza.zasovin.workout.search.result.SearchResult;
import com.dalroza.zasovin.workout.util.ReminderManager;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * Daily workouts listener for notifications about unique workouts presence.
 */
public class NotificationReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(final Context context, Intent intent) {
        CustomWorkoutDao workoutDao;
        ProgramWorkoutDao programDao;
        // An SQLException while getting the DAOs ends the broadcast quietly, with no notification
        // and no alarm set for the next day.
        try {
            DataBaseHelper helper = DataBaseHelperFactory.getHelper(context);
            workoutDao = helper.getCustomWorkoutDao();
            programDao = helper.getProgramDao();
        } catch (SQLException e) {
            // Can't get workouts, don't notify anything
            return;
        }
        // Search for workouts
        RecentWorkoutSearcher workoutSearcher = new RecentWorkoutSearcher(workoutDao);
        // The program searcher takes the program DAO through its ORMLite Dao<ProgramWorkout, Long>
        // type.
        RecentProgramSearcher programSearcher = new RecentProgramSearcher(programDao);
        // Custom workouts and programs are both searched, and onSearchEnd receives a single list
        // of results.
        List<Searcher> searchers = new ArrayList<>();
        searchers.add(workoutSearcher);
        searchers.add(programSearcher);
        SearchManager manager = new SearchManager(context, searchers);
        manager.setOnSearchListener(new SearchManager.OnSearchListener() {
            @Override
            public void onSearchStart() {
                // Empty body
            }

            @Override
            public void onSearchEnd(List<SearchResult> searchResults) {
                // With no results, nothing is shown. Either way the next alarm fires 86400000 ms
                // (24 h) after now.
                ReminderManager reminderManager = new ReminderManager(context);
                if (!searchResults.isEmpty()) {
                    // Workouts were found, show 'em to user
                    // Exactly one result gets its own notification; two or more are shown
                    // together.
                    if (searchResults.size() == 1) {
                        // One result
                        reminderManager.notifyAboutSingleResult(searchResults.get(0));
                    } else {
                        // Many results
                        reminderManager.notifyAboutMultipleResults(searchResults);
                    }
                }
                // Set up alarm for tomorrow
                reminderManager.setUp(System.currentTimeMillis() + 86400000L);
            }
        });
        // Results reach the listener set above, which keeps the context for building the
        // notifications.
        manager.search();
    }
}
