package com.dalroza.zasovin.workout.orm.dao;

import com.dalroza.zasovin.workout.model.workout.AbstractWorkout;
import com.dalroza.zasovin.workout.orm.DataBaseHelper;

import java.sql.SQLException;

public class WorkoutDao {

  private DataBaseHelper mHelper;

  public WorkoutDao(DataBaseHelper helper) {
    mHelper = helper;
  }

  /**
   * CUSTOM loads from the custom workout dao and PROGRAM from the program dao; any other value
   * throws. Returns null when no row has the id.
   */
  public AbstractWorkout getWorkoutByTypeAndId(int workoutType, long id) throws SQLException {
    AbstractWorkout workout;
    switch (workoutType) {
      case AbstractWorkout.CUSTOM: // custom workout
        workout = mHelper.getCustomWorkoutDao().queryForId(id);
        break;
      case AbstractWorkout.PROGRAM: // program workout
        workout = mHelper.getProgramDao().queryForId(id);
        break;
      default:
        throw new IllegalArgumentException(
            "workoutType should be one of the AbstractWorkout.Custom or AbstractWorkout.Program");
    }
    return workout;
  }
}
