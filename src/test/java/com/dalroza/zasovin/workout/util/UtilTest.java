package com.dalroza.zasovin.workout.util;

import com.dalroza.zasovin.workout.AppTest;
import com.dalroza.zasovin.workout.model.Schedule;
import com.dalroza.zasovin.workout.model.workout.CustomWorkout;
import com.dalroza.zasovin.workout.orm.dao.CustomWorkoutDao;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class UtilTest extends AppTest {

    /**
     * The next date of a workout, for weekdays given as offsets from today: today when listed and
     * not yet done, else the next listed day, wrapping into next week.
     */
    @Test
    public void nextDateIsFirstListedDayNotYetDone() throws Exception {
        Util.DateUtils dates = Util.DateUtils.getInstance();
        Date yesterday = daysFromToday(-1);
        assertNull(dates.getDate(workout(null)));
        assertEquals(0, offsetOf(dates.getDate(workout(null, 0))));
        assertEquals("Today", dates.getStringDate(workout(yesterday, 0, 4), RuntimeEnvironment.getApplication()));
        assertEquals(7, offsetOf(dates.getDate(workout(new Date(), 0))));
        assertEquals(2, offsetOf(dates.getDate(workout(new Date(), 0, 2))));
        assertEquals(4, offsetOf(dates.getDate(workout(new Date(), 4, 0))));
        assertEquals(3, offsetOf(dates.getDate(workout(yesterday, 3, 5))));
        assertEquals(6, offsetOf(dates.getDate(workout(null, 6))));
    }

    /** A stored workout on the weekdays that lie the given days after today. */
    private static CustomWorkout workout(Date lastDate, int... offsets) throws Exception {
        CustomWorkoutDao dao = db().getCustomWorkoutDao();
        CustomWorkout w = dao.newWorkout();
        w.getExercises();
        w.getShedule();
        for (int offset : offsets) {
            GregorianCalendar day = new GregorianCalendar();
            day.setTime(daysFromToday(offset));
            w.addSchedule(new Schedule(day.get(Calendar.DAY_OF_WEEK)));
        }
        w.setLastDate(lastDate);
        dao.create(w);
        return w;
    }

    private static Date daysFromToday(int days) {
        GregorianCalendar c = new GregorianCalendar();
        c.add(Calendar.DAY_OF_MONTH, days);
        return c.getTime();
    }

    private static int offsetOf(Date date) {
        for (int i = 0; i <= 7; i++)
            if (Util.DateUtils.getInstance().compareDates(date, daysFromToday(i)))
                return i;
        return -1;
    }
}
