/*
 * Drives WorkoutTimer and AllowingPauseChronometer on Robolectric's main looper and advances its
 * clock by set amounts. A recording listener writes each timer callback into mEvents, and the test
 * compares the whole sequence as one string. A second test checks that a restarted stopwatch sets
 * its base from its own pauses only.
 */
package com.dalroza.zasovin.workout.timer;

import android.os.Looper;
import android.os.SystemClock;

import com.dalroza.zasovin.workout.AppTest;
import com.dalroza.zasovin.workout.widget.AllowingPauseChronometer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WorkoutTimerTest extends AppTest {

    /**
     * Callback labels in call order; each timer() listener appends to it.
     */
    private final List<String> mEvents = new ArrayList<>();

    @Test
    public void restTicksDownOncePerSecondAndHoldsWhilePaused() {
        WorkoutTimer timer = timer();
        timer.start();
        timer.startRest(3, WorkoutTimer.BETWEEN);
        // One second produces ticks 3 and 2, because the first tick arrives at the start of the
        // rest.
        pass(1000);
        timer.pauseByUser();
        // No ticks are recorded during these five seconds, since the rest is paused.
        pass(5000);
        timer.resume();
        pass(3000);
        // A zero-length rest records only a stop, reported as 0/0, with no rest start. The rest
        // before it stopped at 3/1, which reports its starting length and type.
        timer.startRest(0, WorkoutTimer.AFTER);
        pass(0);
        // The expected string shows BETWEEN reported as type 1 and AFTER as type 0.
        assertEquals("[start, rest 3/1, tick 3, tick 2, pause, resume, tick 1, tick 0, stop 3/1, stop 0/0]",
                mEvents.toString());
        assertFalse(timer.isRest());
    }

    /** A second run of the stopwatch counts only its own pauses. */
    @Test
    public void restartedStopwatchForgetsEarlierPauses() {
        AllowingPauseChronometer watch = new AllowingPauseChronometer(RuntimeEnvironment.getApplication());
        watch.start();
        watch.pause();
        // The five paused seconds of the first run must not carry into the second run.
        pass(5000);
        watch.resume();
        watch.stop();
        watch.start();
        pass(2000);
        watch.pause();
        pass(1000);
        watch.resume();
        // After the restart the watch ran 2 s and paused 1 s, so the time since its base must be
        // 2000 ms, not 3000 or 8000.
        assertEquals(2000, SystemClock.elapsedRealtime() - watch.getBase());
    }

    private WorkoutTimer timer() {
        // Each callback appends a fixed label, followed by the seconds and the type where it has
        // them.
        WorkoutTimer.WorkoutTimerEventListener l = new WorkoutTimer.WorkoutTimerEventListener() {
            public void onTimerStart() { mEvents.add("start"); }
            public void onTimerPause() { mEvents.add("pause"); }
            public void onTimerResume() { mEvents.add("resume"); }
            public void onTimerRestore() { mEvents.add("restore"); }
            public void onTimerStop() { mEvents.add("end"); }
            public void onRestTick(int t, int type) { mEvents.add("tick " + t); }
            public void onRestStart(int t, int type) { mEvents.add("rest " + t + "/" + type); }
            public void onRestStop(int t, int type) { mEvents.add("stop " + t + "/" + type); }
        };
        return new WorkoutTimer(l, new AllowingPauseChronometer(RuntimeEnvironment.getApplication()));
    }

    /**
     * Moves the looper's clock forward by millis and runs each message that falls due; pass(0)
     * runs only what is already due.
     */
    private static void pass(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }
}
