/*
 * ORMLite DAO for custom exercises that keeps each exercise's linked base exercise row in step
 * with it. Refresh and update first act on the base exercise through the helper's base exercise
 * DAO, then on the custom row itself. The helper must be set with setHelper before refresh or
 * update is called, since both dereference it. It also returns all rows with duplicates removed.
 */
package com.dalroza.zasovin.workout.orm.dao;

import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.support.ConnectionSource;
import com.dalroza.zasovin.workout.model.exercise.CustomExercise;
import com.dalroza.zasovin.workout.orm.DataBaseHelper;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public class CustomExerciseDao extends BaseDaoImpl<CustomExercise, Long> {

  private DataBaseHelper mHelper;

  public CustomExerciseDao(ConnectionSource connectionSource) throws SQLException {
    super(connectionSource, CustomExercise.class);
  }

  public void setHelper(DataBaseHelper helper) {
    mHelper = helper;
  }

  @Override public int refresh(CustomExercise customExercise) throws SQLException {
    mHelper.getBaseExerciseDao().refresh(customExercise.getBaseExercise());
    return super.refresh(customExercise);
  }

  @Override public int update(CustomExercise customExercise) throws SQLException {
    mHelper.getBaseExerciseDao().update(customExercise.getBaseExercise());
    return super.update(customExercise);
  }

  /**
   * Returns unique custom exercises.
   *
   * @return list of unique custom exercises
   * @see CustomExercise#equals(Object)
   * @see CustomExercise#hashCode()
   */
  public List<CustomExercise> getUniqueExercises() throws SQLException {
    // Duplicates are removed through a HashSet, so the result may not follow query order, and two
    // rows count as one whenever CustomExercise equals says they match.
    return new ArrayList<>(new HashSet<>(queryForAll()));
  }
}
