/*
 * ORMLite DAO for program workouts whose update first writes the linked base workout through the
 * helper's base workout DAO and then the program row itself. setHelper must be called before
 * update, because update reaches the other DAO through the helper.
 */
package com.dalroza.zasovin.workout.orm.dao;

import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.support.ConnectionSource;
import com.dalroza.zasovin.workout.model.workout.ProgramWorkout;
import com.dalroza.zasovin.workout.orm.DataBaseHelper;

import java.sql.SQLException;

public class ProgramWorkoutDao extends BaseDaoImpl<ProgramWorkout, Long> {

  private DataBaseHelper mHelper;

  public ProgramWorkoutDao(ConnectionSource connectionSource) throws SQLException {
    super(connectionSource, ProgramWorkout.class);
  }

  public void setHelper(DataBaseHelper helper) {
    mHelper = helper;
  }

  @Override public int update(ProgramWorkout data) throws SQLException {
    mHelper.getBaseWorkoutDao().update(data.getBaseWorkout());
    return super.update(data);
  }
}
