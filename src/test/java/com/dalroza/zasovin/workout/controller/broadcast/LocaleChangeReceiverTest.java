package com.dalroza.zasovin.workout.controller.broadcast;

import android.app.Application;
import android.content.Intent;

import com.dalroza.zasovin.workout.AppTest;
import com.dalroza.zasovin.workout.R;
import com.dalroza.zasovin.workout.controller.service.UpdateLocaleService;
import com.dalroza.zasovin.workout.model.workout.ProgramWorkout;
import com.dalroza.zasovin.workout.orm.dao.ProgramWorkoutDao;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LocaleChangeReceiverTest extends AppTest {

    @Test
    public void localeChangeRewritesStoredProgramTextsFromResources() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ProgramWorkoutDao dao = db().getProgramDao();
        ProgramWorkout program = dao.queryForAll().get(0);
        program.setName("100 Liegestütze");
        program.setRecommendation("alt");
        program.setDefineLevelMessage("alt");
        dao.update(program);

        app.sendBroadcast(new Intent(Intent.ACTION_LOCALE_CHANGED));
        shadowOf(app.getMainLooper()).idle();
        Intent start = shadowOf(app).getNextStartedService();
        assertEquals(UpdateLocaleService.class.getName(), start.getComponent().getClassName());
        UpdateLocaleService service =
                Robolectric.buildService(UpdateLocaleService.class, start).create().startCommand(0, 1).get();

        idleUntil(() -> shadowOf(service).isStoppedBySelf());
        ProgramWorkout rewritten = dao.queryForId(program.getId());
        assertEquals(app.getString(R.string.push_ups_name), rewritten.getName());
        assertEquals(app.getString(R.string.push_ups_recommendation), rewritten.getRecommendation());
        assertEquals(app.getString(R.string.push_ups_define_level_message), rewritten.getDefineLevelMessage());
    }
}
