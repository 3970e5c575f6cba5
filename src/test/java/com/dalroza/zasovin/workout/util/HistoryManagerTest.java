package com.dalroza.zasovin.workout.util;

import com.dalroza.zasovin.workout.AppTest;
import com.dalroza.zasovin.workout.model.History;
import com.dalroza.zasovin.workout.model.workout.CustomWorkout;
import com.j256.ormlite.dao.Dao;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Date;

import static com.dalroza.zasovin.workout.StoredRecords.run;
import static com.dalroza.zasovin.workout.StoredRecords.workout;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class HistoryManagerTest extends AppTest {

    @Test
    public void cleanHistoryDeletesOldestOnlyPastTheLimit() throws Exception {
        CustomWorkout w = workout("W");
        long now = System.currentTimeMillis();
        History newest = run(w, new Date(now - 1000), true);
        History oldest = run(w, new Date(now - 3000), true);
        run(w, new Date(now - 2000), false);
        Dao<History, Long> dao = db().getHistoryDao();

        assertEquals(0, HistoryManager.cleanHistory(dao, 3));
        assertEquals(3, dao.countOf());

        assertEquals(1, HistoryManager.cleanHistory(dao, 2));
        assertNull(dao.queryForId(oldest.getId()));
        assertEquals(2, dao.countOf());

        assertEquals(1, HistoryManager.cleanHistory(dao, 1));
        assertEquals(newest.getId(), dao.queryForAll().get(0).getId());
        assertEquals(1, dao.countOf());
    }
}
