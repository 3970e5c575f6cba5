package com.dalroza.zasovin.workout;

import com.dalroza.zasovin.workout.model.History;
import com.dalroza.zasovin.workout.model.Schedule;
import com.dalroza.zasovin.workout.model.exercise.CustomExercise;
import com.dalroza.zasovin.workout.model.workout.CustomWorkout;
import com.dalroza.zasovin.workout.orm.dao.CustomWorkoutDao;

import org.robolectric.shadows.ShadowAlarmManager;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Workouts and history records written straight through the app's DAOs, as the settings and run
 * screens store them; and the reminder alarms the app sets.
 */
public final class StoredRecords {

    private StoredRecords() {}

    /** A custom workout with no exercises, due on the given Calendar.DAY_OF_WEEK values. */
    public static CustomWorkout workout(String name, Integer... days) throws Exception {
        CustomWorkoutDao dao = AppTest.db().getCustomWorkoutDao();
        CustomWorkout workout = dao.newWorkout();
        workout.setName(name);
        workout.setTempExercises(new ArrayList<CustomExercise>());
        List<Schedule> schedule = new ArrayList<>();
        for (Integer day : days)
            schedule.add(new Schedule(day));
        workout.setTempSchedule(schedule);
        dao.create(workout);
        return workout;
    }

    /** A run of the workout on the given date, with no notes. */
    public static History run(CustomWorkout workout, Date date, boolean ended) throws Exception {
        History history = new History(workout.getBaseWorkout(), date, "00:10:00", null, ended);
        AppTest.db().getHistoryDao().create(history);
        return history;
    }

    /** "Receiver HH:mm" of an alarm, which must fire within the next day. */
    public static String reminder(ShadowAlarmManager.ScheduledAlarm alarm) {
        long ahead = alarm.triggerAtTime - System.currentTimeMillis();
        assertTrue(ahead > 0 && ahead <= 86400000L);
        String receiver = shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName();
        return String.format("%s %tR", receiver.substring(receiver.lastIndexOf('.') + 1), alarm.triggerAtTime);
    }
}
