/*
 * Rewrites the stored display text of every program workout from string resources, so that the
 * name, recommendation and level message follow the current locale. For each intent it gets the
 * shared database helper and walks all ProgramWorkout rows through a closeable iterator. For each
 * row it resolves three resource ids from its ProgramSpec with getString and writes the row back
 * with update.
 */
package com.dalroza.zasovin.workout.controller.service;

import android.app.IntentService;
import android.content.Intent;

import com.j256.ormlite.dao.CloseableWrappedIterable;
import com.j256.ormlite.dao.Dao;
import com.dalroza.zasovin.workout.model.workout.ProgramWorkout;
import com.dalroza.zasovin.workout.orm.DataBaseHelper;
import com.dalroza.zasovin.workout.orm.DataBaseHelperFactory;
import com.dalroza.zasovin.workout.specs.ProgramSpec;

import java.sql.SQLException;

public class UpdateLocaleService extends IntentService {

    public UpdateLocaleService() {
        super("UpdateLocaleService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        DataBaseHelper helper = DataBaseHelperFactory.getHelper(this);
        try {
            Dao<ProgramWorkout, Long> programDao = helper.getProgramDao();
            // The wrapped iterable keeps the underlying database iterator open until close is
            // called, which is why the finally block closes it even when an update throws.
            CloseableWrappedIterable<ProgramWorkout> iterable = programDao.getWrappedIterable();
            try {
                for (ProgramWorkout programWorkout : iterable) {
                    ProgramSpec programSpec = programWorkout.getProgramSpec();
                    String name = getString(programSpec.getNameRes());
                    String recommendation = getString(programSpec.getRecommendationRes());
                    String defLevelMes = getString(programSpec.getDefineLevelMessageRes());
                    programWorkout.setName(name);
                    programWorkout.setRecommendation(recommendation);
                    programWorkout.setDefineLevelMessage(defLevelMes);
                    programDao.update(programWorkout);
                }
            } finally {
                iterable.close();
            }
        } catch (SQLException e) {
            // A SQLException from the DAO lookup or from any update ends the loop. Rows already
            // updated keep their new text, and the error is only printed.
            e.printStackTrace();
        }
    }

}
