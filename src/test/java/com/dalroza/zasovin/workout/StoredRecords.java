package com.dalroza.zasovin.workout;

import com.dalroza.zasovin.workout.model.History;
import com.dalroza.zasovin.workout.model.Schedule;
import com.dalroza.zasovin.workout.model.exercise.CustomExercise;
import com.dalroza.zasovin.workout.model.workout.CustomWorkout;
import com.dalroza.zasovin.workout.orm.dao.CustomWorkoutDao;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Workouts and history records written straight through the app's DAOs, as the settings and run
 * screens store them.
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
}
