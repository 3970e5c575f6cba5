/*
 * Checks the date rules behind today's list, the reminder alarm and the history cleanup. Workouts
 * and history runs come from StoredRecords helpers. Util.DateUtils.getDate is compared against a
 * day a set number of days ahead, ReminderManager.setUp against the shadow alarm manager's next
 * trigger time, and HistoryManager.cleanHistory against the stored rows.
 */
package com.dalroza.zasovin.workout.util;

import android.app.AlarmManager;
import android.content.Context;

import com.dalroza.zasovin.workout.AppTest;
import com.dalroza.zasovin.workout.model.History;
import com.dalroza.zasovin.workout.model.workout.CustomWorkout;
import com.j256.ormlite.dao.Dao;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.Calendar;
import java.util.Date;

import static com.dalroza.zasovin.workout.StoredRecords.run;
import static com.dalroza.zasovin.workout.StoredRecords.workout;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The rules that today's list, the reminder and the history cleanup rest on. */
@RunWith(RobolectricTestRunner.class)
public class UtilTest extends AppTest {

    @Test
    public void getDateWrapsIntoNextWeekAndSkipsTodayOnceDone() throws Exception {
        int today = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
        // DAY_OF_WEEK runs from 1 to 7, so this wraps: today 1 gives 7 and today 3 gives 2.
        int yesterday = (today + 5) % 7 + 1;

        // A workout held only yesterday comes next six days ahead.
        assertDaysAhead(6, workout("yesterday only", yesterday));
        CustomWorkout both = workout("both", yesterday, today);
        assertDaysAhead(0, both);
        both.setLastDate(new Date());
        // Once done today, the workout moves on to its other weekday, six days ahead.
        assertDaysAhead(6, both);
        CustomWorkout todayOnly = workout("today only", today);
        todayOnly.setLastDate(new Date());
        // A workout held only today and already done today comes back in seven days, not today.
        assertDaysAhead(7, todayOnly);
        // today % 7 + 1 gives tomorrow with wrap-around, so 7 becomes 1.
        CustomWorkout twoDays = workout("today and tomorrow", today, today % 7 + 1);
        twoDays.setLastDate(new Date());
        assertDaysAhead(1, twoDays);
        // A workout with no weekdays has no next date.
        assertNull(Util.DateUtils.getInstance().getDate(workout("no days")));
    }

    @Test
    public void reminderSetUpMovesPastTimeToTomorrowAndKeepsLaterTimeToday() {
        Context app = RuntimeEnvironment.getApplication();
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        Calendar past = Calendar.getInstance();
        past.add(Calendar.MINUTE, -1);
        Calendar tomorrow = (Calendar) past.clone();
        tomorrow.add(Calendar.DATE, 1);
        // A time one minute past must be moved to the same clock time tomorrow.
        new ReminderManager(app).setUp(past);
        assertEquals(tomorrow.getTimeInMillis(), alarms.getNextScheduledAlarm().triggerAtTime);

        Calendar later = Calendar.getInstance();
        later.add(Calendar.MINUTE, 1);
        long at = later.getTimeInMillis();
        new ReminderManager(app).setUp(later);
        // A time still ahead today keeps its exact trigger time.
        assertEquals(at, alarms.getNextScheduledAlarm().triggerAtTime);
    }

    @Test
    public void cleanHistoryDeletesOldestOnlyPastTheLimit() throws Exception {
        CustomWorkout w = workout("W");
        long now = System.currentTimeMillis();
        // Runs are stored out of date order (newest, oldest, middle), so deletion must go by date,
        // not by insertion.
        History newest = run(w, new Date(now - 1000), true);
        History oldest = run(w, new Date(now - 3000), true);
        run(w, new Date(now - 2000), false);
        Dao<History, Long> dao = db().getHistoryDao();

        // At the limit nothing is deleted; the return value is the number of rows removed.
        assertEquals(0, HistoryManager.cleanHistory(dao, 3));
        assertEquals(3, dao.countOf());
        assertEquals(1, HistoryManager.cleanHistory(dao, 2));
        // Cutting to 2 removes the oldest run by date, even though it was stored second.
        assertNull(dao.queryForId(oldest.getId()));
        assertEquals(1, HistoryManager.cleanHistory(dao, 1));
        // Cutting to 1 leaves only the newest run.
        assertEquals(newest.getId(), dao.queryForAll().get(0).getId());
    }

    /**
     * Builds today plus the given number of days and requires compareDates to return true for it
     * and the workout's next date.
     */
    private static void assertDaysAhead(int days, CustomWorkout workout) {
        Calendar expected = Calendar.getInstance();
        expected.add(Calendar.DAY_OF_MONTH, days);
        Util.DateUtils dates = Util.DateUtils.getInstance();
        assertTrue(workout.getName(), dates.compareDates(expected.getTime(), dates.getDate(workout)));
    }
}
