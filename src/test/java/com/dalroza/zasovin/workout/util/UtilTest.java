package com.dalroza.zasovin.workout.util;

import com.dalroza.zasovin.workout.AppTest;
import com.dalroza.zasovin.workout.model.workout.CustomWorkout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;
import java.util.Date;

import static com.dalroza.zasovin.workout.StoredRecords.workout;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class UtilTest extends AppTest {

    @Test
    public void getDateWrapsIntoNextWeekAndSkipsTodayOnceDone() throws Exception {
        int today = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
        int yesterday = (today + 5) % 7 + 1;

        assertDaysAhead(6, workout("yesterday only", yesterday));
        CustomWorkout both = workout("both", yesterday, today);
        assertDaysAhead(0, both);
        both.setLastDate(new Date(System.currentTimeMillis() - 86400000L));
        assertDaysAhead(0, both);
        both.setLastDate(new Date());
        assertDaysAhead(6, both);
        CustomWorkout todayOnly = workout("today only", today);
        todayOnly.setLastDate(new Date());
        assertDaysAhead(7, todayOnly);
        CustomWorkout twoDays = workout("today and tomorrow", today, today % 7 + 1);
        twoDays.setLastDate(new Date());
        assertDaysAhead(1, twoDays);
        assertNull(Util.DateUtils.getInstance().getDate(workout("no days")));
    }

    private static void assertDaysAhead(int days, CustomWorkout workout) {
        Calendar expected = Calendar.getInstance();
        expected.add(Calendar.DAY_OF_MONTH, days);
        Util.DateUtils dates = Util.DateUtils.getInstance();
        assertTrue(workout.getName(), dates.compareDates(expected.getTime(), dates.getDate(workout)));
    }
}
