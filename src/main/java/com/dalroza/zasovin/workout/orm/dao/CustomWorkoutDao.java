/*
 * ORMLite DAO for custom workouts that makes writes, refreshes and deletes also cover the linked
 * base workout row and the exercise and schedule foreign collections. Create and update write the
 * base workout first, then the custom row, then move the temporary exercise and schedule lists
 * into the foreign collections, and end with a refresh. newWorkout builds an unsaved workout with
 * empty foreign collections attached. setHelper must be called before any of these overrides run,
 * since each reaches other DAOs through the helper.
 */
package com.dalroza.zasovin.workout.orm.dao;

import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.dao.CloseableIterator;
import com.j256.ormlite.support.ConnectionSource;
import com.dalroza.zasovin.workout.model.Schedule;
import com.dalroza.zasovin.workout.model.exercise.CustomExercise;
import com.dalroza.zasovin.workout.model.workout.CustomWorkout;
import com.dalroza.zasovin.workout.model.workout.Workout;
import com.dalroza.zasovin.workout.orm.DataBaseHelper;

import java.sql.SQLException;

public class CustomWorkoutDao extends BaseDaoImpl<CustomWorkout, Long> {

  private DataBaseHelper mHelper;

  public CustomWorkoutDao(ConnectionSource connectionSource) throws SQLException {
    super(connectionSource, CustomWorkout.class);
  }

  public void setHelper(DataBaseHelper helper) {
    mHelper = helper;
  }

  /**
   * The base workout is created first so it has an id before the custom row that points to it is
   * inserted.
   */
  @Override public int create(CustomWorkout customWorkout) throws SQLException {
    mHelper.getBaseWorkoutDao().create(customWorkout.getBaseWorkout());
    int out = super.create(customWorkout);
    // Adding to a foreign collection inserts rows, so this runs only after super.create has given
    // the workout an id for them to reference.
    if (!customWorkout.getTempExercises().isEmpty()) {
      customWorkout.getForeignExercises().addAll(customWorkout.getTempExercises());
    }
    if (!customWorkout.getTempSchedule().isEmpty()) {
      customWorkout.getForeignShedule().addAll(customWorkout.getTempSchedule());
    }
    refresh(customWorkout);
    return out;
  }

  @Override public int update(CustomWorkout customWorkout) throws SQLException {
    mHelper.getBaseWorkoutDao().update(customWorkout.getBaseWorkout());
    int out = super.update(customWorkout);
    // A null temporary list leaves that stored collection unchanged; an empty list makes the
    // rewrite remove every stored item.
    if (customWorkout.getTempExercises() != null) {
      rewriteExercises(customWorkout);
    }
    if (customWorkout.getTempSchedule() != null) {
      rewriteSchedule(customWorkout);
    }
    refresh(customWorkout);
    return out;
  }

  /**
   * Reconciles stored exercises with the temporary list by id. Stored ids missing from the list
   * are removed, matching ids whose hash codes differ are updated from the temp copy, and temp
   * items with id 0 are added. Example: stored ids 3 and 5, temp ids 5 and 0 gives 3 removed, 5
   * updated if its hash differs, and the new one inserted.
   */
  private void rewriteExercises(CustomWorkout w) throws SQLException {
    boolean flagDelete;
    CloseableIterator<CustomExercise> it = w.getForeignExercises().closeableIterator();
    try {
      while (it.hasNext()) {
        flagDelete = true;
        CustomExercise fex = it.next();
        for (CustomExercise tex : w.getTempExercises()) {
          if (fex.getId() == tex.getId()) {
            flagDelete = false;
            // if foreignExercises contain exercise with specified id, we should
            // check the hash code to determine whether it is equal, if not, update data
            if (fex.hashCode() != tex.hashCode()) {
              mHelper.getCustomExerciseDao().update(tex);
            }
            break;
          }
        }
        if (flagDelete) {
          it.remove();
        }
      }
    } finally {
      // Closing in finally releases the iterator's database cursor even when an update or removal
      // throws.
      it.close();
    }
    // Add new items.
    for (CustomExercise ex : w.getTempExercises()) {
      // Id 0 marks an exercise not yet stored; adding these after the loop keeps them out of the
      // removal pass.
      if (ex.getId() == 0) {
        w.getForeignExercises().add(ex);
      }
    }
  }

  /**
   * Matches schedules by equals through contains rather than by id. Stored schedules absent from
   * the temporary list are removed, then temp schedules with id 0 that the collection does not
   * already contain are added.
   */
  private void rewriteSchedule(CustomWorkout w) throws SQLException {
    CloseableIterator<Schedule> it = w.getForeignShedule().closeableIterator();
    try {
      while (it.hasNext()) {
        Schedule fschedule = it.next();
        if (!w.getTempSchedule().contains(fschedule)) {
          it.remove();
        }
      }
    } finally {
      it.close();
    }
    // Add new items.
    for (Schedule sh : w.getTempSchedule()) {
      if (sh.getId() == 0 &&
          !w.getForeignShedule().contains(sh)) {
        w.getForeignShedule().add(sh);
      }
    }
  }

  /**
   * Clears the three foreign collections before deleting the workout row, so their rows go first.
   * An unknown id still reaches super.deleteById, which reports the count it deleted.
   */
  @Override public int deleteById(Long id) throws SQLException {
    CustomWorkout workout = queryForId(id);
    if (workout != null) {
      workout.getForeignExercises().clear();
      workout.getForeignHistory().clear();
      workout.getForeignShedule().clear();
    }
    int out = super.deleteById(id);
    // The base workout row goes after the custom row that points to it.
    if (workout != null) {
      mHelper.getBaseWorkoutDao().delete(workout.getBaseWorkout());
    }
    return out;
  }

  @Override public int refresh(CustomWorkout customWorkout) throws SQLException {
    mHelper.getBaseWorkoutDao().refresh(customWorkout.getBaseWorkout());
    return super.refresh(customWorkout);
  }

  /**
   * Nothing is written to the database here; the empty collections let callers work with the
   * workout before it is stored.
   */
  public CustomWorkout newWorkout() throws SQLException {
    CustomWorkout workout = new CustomWorkout();
    workout.setBaseWorkout(new Workout());
    assignEmptyForeignCollections(workout);
    return workout;
  }

  private void assignEmptyForeignCollections(CustomWorkout workout) throws SQLException {
    // The exercises collection lives on the custom workout but schedules lives on the base
    // workout, so each is assigned through its own DAO.
    assignEmptyForeignCollection(workout, "exercises");
    mHelper.getBaseWorkoutDao().assignEmptyForeignCollection(
        workout.getBaseWorkout(), "schedules");
  }
}
