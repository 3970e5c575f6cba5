/*
 * Opens the workout settings screen and asks TimerTickFactory for the timer tick of each offered
 * timer type, then plays it. The test checks that the first type starts a media player on the tick
 * sound, the second vibrates for VibratorTimerTick.MILLISECONDS, and the third turns a card to the
 * theme's light accent colour.
 */
package com.dalroza.zasovin.workout.timer;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Looper;
import android.os.Vibrator;
import android.support.v7.widget.CardView;

import com.dalroza.zasovin.workout.AppTest;
import com.dalroza.zasovin.workout.R;
import com.dalroza.zasovin.workout.controller.activity.WorkoutSettingsActivity;
import com.dalroza.zasovin.workout.controller.top.ThemedActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TimerTickFactoryTest extends AppTest {

    /** Each timer type the settings offer gives its own signal. */
    @Test
    public void timerTypesOfSettingsGiveSoundVibrationAndFlicker() {
        // Collects each MediaPlayer created from here on, so the one the sound tick makes can be
        // inspected.
        List<MediaPlayer> players = new ArrayList<>();
        // Without media info for a source, the shadow player cannot prepare or play it.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        ThemedActivity screen = Robolectric.buildActivity(WorkoutSettingsActivity.class).setup().get();
        // The order of these setting values decides the tick: index 0 is sound, 1 is vibration and
        // 2 is flicker.
        String[] types = screen.getResources().getStringArray(R.array.pref_timer_type_values);

        TimerTickFactory.get(screen, types[0]).play();
        assertEquals(R.raw.beep_timer_tick, shadowOf(players.get(0)).getSourceResId());
        assertTrue(players.get(0).isPlaying());

        TimerTickFactory.get(screen, types[1]).play();
        Vibrator vibrator = (Vibrator) screen.getSystemService(Context.VIBRATOR_SERVICE);
        assertTrue(shadowOf(vibrator).isVibrating());
        assertEquals(VibratorTimerTick.MILLISECONDS, shadowOf(vibrator).getMilliseconds());

        FlickerTimerTick flicker = (FlickerTimerTick) TimerTickFactory.get(screen, types[2]);
        CardView card = new CardView(screen);
        // The flicker tick needs a view to recolour before play is called.
        flicker.setFlickeredView(card);
        flicker.play();
        // Runs the main looper for 400 ms so that the posted colour changes of the flicker are
        // carried out.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        assertEquals(screen.getThemeProvider().getThemedColor("accent_light"),
                card.getCardBackgroundColor().getDefaultColor());
    }
}
