/*
 * Extends the chronometer so its displayed time can be paused and resumed without counting the
 * paused span. All times come from SystemClock.elapsedRealtime; resume shifts the base forward by
 * the accumulated pause total. The getters and restoreTimerState let the start time, last pause
 * time and pause total be handed to a WorkoutTimer.TimerState and back.
 */
package com.dalroza.zasovin.workout.widget;

import android.content.Context;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.widget.Chronometer;

import com.dalroza.zasovin.workout.timer.WorkoutTimer;

public class AllowingPauseChronometer extends Chronometer {

    private long sumPauseDuration;
    private boolean mPaused = false;
    private long mPauseTime;
    private long mStartTime;

    public AllowingPauseChronometer(Context context) {
        super(context);
    }

    public AllowingPauseChronometer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AllowingPauseChronometer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void start() {
        long currentTime = SystemClock.elapsedRealtime();
        // Every start counts from zero at the current moment, replaces mStartTime and drops the
        // pause total of an earlier run.
        setBase(currentTime);
        mStartTime = currentTime;
        sumPauseDuration = 0;
        super.start();
    }

    @Override
    public void stop() {
        super.stop();
    }

    public void pause() {
        mPaused = true;
        // Records when the pause began so resume can measure how long it lasted; the display
        // freezes because the superclass tick stops.
        mPauseTime = SystemClock.elapsedRealtime();
        super.stop();
    }

    public void resume() {
        long currentTime = SystemClock.elapsedRealtime();
        // Example: start at 10000 ms, pause at 15000, resume at 18000 gives a pause total of 3000
        // and a base of 13000, so the display reads 5 seconds at 18000 and continues from there.
        sumPauseDuration += currentTime - mPauseTime;
        setBase(mStartTime + sumPauseDuration);
        super.start();
        mPaused = false;
    }

    public boolean isPaused() {
        return mPaused;
    }

    public void restoreTimerState(WorkoutTimer.TimerState timerState) {
        mPauseTime = timerState.getPauseTime();
        mStartTime = timerState.getStartTime();
        sumPauseDuration = timerState.getSumPauseDuration();
    }

    public long getPauseTime() {
        return mPauseTime;
    }

    public long getSumPauseDuration() {
        return sumPauseDuration;
    }

    public long getStartTime() {
        return mStartTime;
    }
}
