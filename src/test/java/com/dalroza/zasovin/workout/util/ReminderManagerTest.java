package com.dalroza.zasovin.workout.util;

import android.app.AlarmManager;
import android.content.Context;

import com.dalroza.zasovin.workout.AppTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.Calendar;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ReminderManagerTest extends AppTest {

    @Test
    public void setUpMovesPastTimeToTomorrowAndKeepsLaterTimeToday() {
        Context app = RuntimeEnvironment.getApplication();
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));

        Calendar past = Calendar.getInstance();
        past.add(Calendar.MINUTE, -1);
        Calendar tomorrow = (Calendar) past.clone();
        tomorrow.add(Calendar.DATE, 1);
        new ReminderManager(app).setUp((Calendar) past.clone());
        assertEquals(tomorrow.getTimeInMillis(), alarms.getNextScheduledAlarm().triggerAtTime);

        Calendar later = Calendar.getInstance();
        later.add(Calendar.MINUTE, 1);
        new ReminderManager(app).setUp((Calendar) later.clone());
        assertEquals(later.getTimeInMillis(), alarms.getNextScheduledAlarm().triggerAtTime);
    }
}
