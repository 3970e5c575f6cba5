/*
 * Drives a pausable chronometer for the whole workout and runs rest countdowns as Handler
 * messages, reporting each change to one listener. startRest queues a start message, and the
 * handler then posts an update each second that ticks and decrements the counter until it reaches
 * zero, followed by an end message. Pausing removes the pending countdown messages and resuming
 * posts them again. getTimerState and restoreTimerState carry both timers across a saved state,
 * restore restarts them from it, and release must come last.
 */
package com.dalroza.zasovin.workout.timer;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcel;
import android.os.Parcelable;

import com.dalroza.zasovin.workout.widget.AllowingPauseChronometer;

/**
 * Runs the general workout timer and handles rest countdown timers during the workout
 */
public class WorkoutTimer {

    public interface WorkoutTimerEventListener {
        void onTimerStart();

        void onTimerPause();

        void onTimerResume();

        void onTimerRestore();

        void onTimerStop();

        void onRestTick(int timer, int timerType);

        void onRestStart(int timer, int timerType);

        void onRestStop(int timer, int timerType);
    }

    private static final int MSG_REST_TIMER_START = 0;
    private static final int MSG_REST_TIMER_END = 1;
    private static final int MSG_REST_TIMER_UPDATE = 2;
    private static final int MSG_REST_TIMER_PAUSE = 3;
    private static final int MSG_REST_TIMER_RESUME = 4;

    private static final int DELAY_VALUE = 1000;

    private static final String BUNDLE_PERIOD_KEY = "period_key";

    /**
     * Created with the no-argument Handler constructor, so it binds to the Looper of the thread
     * that constructs this object, and every countdown callback runs on that thread.
     */
    private Handler mHandler = new TimerHandler();

    private int mType;
    /**
     * mPeriod keeps the length passed to startRest for onRestStop, while mTimeoutPeriodCounter
     * holds the seconds still left.
     */
    private int mPeriod;

    /**
     * Type values for startRest; the type is only stored, echoed back in the rest callbacks and
     * compared by isRest(int).
     */
    public static final int AFTER = 0;
    public static final int BETWEEN = 1;

    private AllowingPauseChronometer mGeneralTimer;
    private WorkoutTimerEventListener mListener;
    private int mTimeoutPeriodCounter;
    private boolean mRestActive;
    /**
     * Set by pauseByUser and cleared by resume; restore reads it to decide whether the chronometer
     * is left paused.
     */
    private boolean mPausedByUser;

    public WorkoutTimer(WorkoutTimerEventListener listener, AllowingPauseChronometer chronometer) {
        mListener = listener;
        mGeneralTimer = chronometer;
    }

    /**
     * The period travels in the message's Bundle and is copied into the counter only when the
     * handler runs the start message, so isRest stays false until then.
     */
    public void startRest(int period, int type) {
        mType = type;
        mPeriod = period;
        Message startTimerMessage = new Message();
        startTimerMessage.what = MSG_REST_TIMER_START;
        Bundle arg = new Bundle();
        arg.putInt(BUNDLE_PERIOD_KEY, period);
        startTimerMessage.setData(arg);
        mHandler.sendMessage(startTimerMessage);
    }

    public boolean isRest() {
        return mRestActive;
    }

    public boolean isRest(int type) {
        return mType == type && mRestActive;
    }

    private void pauseRest() {
        mHandler.sendEmptyMessage(MSG_REST_TIMER_PAUSE);
    }

    private void resumeRest() {
        // The resume message is delayed one second, and its handler posts an update that ticks the
        // current counter, so the countdown restarts one second after resuming.
        mHandler.sendEmptyMessageDelayed(MSG_REST_TIMER_RESUME, DELAY_VALUE);
    }

    public void start() {
        mGeneralTimer.start();
        mListener.onTimerStart();
    }

    public void pause() {
        if (mRestActive) {
            pauseRest();
        }

        if (!mGeneralTimer.isPaused()) {
            mGeneralTimer.pause();
        }
        mListener.onTimerPause();
    }

    /**
     * Pauses the stopwatch on the user's request, so that {@link #restore()} keeps it paused
     * until {@link #resume()} is called.
     */
    public void pauseByUser() {
        pause();
        mPausedByUser = true;
    }

    public void resume() {
        if (mRestActive) {
            resumeRest();
        }
        if (mGeneralTimer.isPaused()) {
            mGeneralTimer.resume();
        }
        mListener.onTimerResume();
        mPausedByUser = false;
    }

    /**
     * Restarts the timers from the state set by {@link #restoreTimerState(TimerState)}
     */
    public void restore() {
        // With a user pause, the chronometer is resumed from the restored state and paused again
        // at once, so it ends up paused as it was saved.
        if (!mPausedByUser) {
            mGeneralTimer.resume();
        } else {
            mGeneralTimer.resume();
            mGeneralTimer.pause();
        }

        // Restarting the rest with the remaining counter also sets mPeriod to that count, so
        // onRestStop after a restore reports the remaining seconds, not the first period.
        if (mRestActive) {
            startRest(mTimeoutPeriodCounter, mType);
        }

        // The start message is already queued, so this pause message runs after it: onRestStart
        // still fires for a nonzero counter, but the update or end message it posts is removed
        // before it runs.
        if (mGeneralTimer.isPaused()) { // in case we're in the rest pause
            pauseRest();
        }

        mListener.onTimerRestore();
    }

    public void stop() {
        mGeneralTimer.stop();
        mListener.onTimerStop();
    }

    /**
     * Removes all pending messages and drops the handler of this object
     */
    public void release() {
        // Every message kind is removed before the handler is dropped; any later call that posts a
        // message, such as startRest, resume during a rest or pause during a rest, would throw a
        // NullPointerException.
        mHandler.removeMessages(MSG_REST_TIMER_START);
        mHandler.removeMessages(MSG_REST_TIMER_UPDATE);
        mHandler.removeMessages(MSG_REST_TIMER_RESUME);
        mHandler.removeMessages(MSG_REST_TIMER_PAUSE);
        mHandler.removeMessages(MSG_REST_TIMER_END);
        mHandler = null;
    }

    /**
     * @return true if the stopwatch timer is paused, false otherwise
     */
    public boolean isPaused() {
        return mGeneralTimer.isPaused();
    }

    public void restoreTimerState(TimerState timerState) {
        mGeneralTimer.restoreTimerState(timerState);
        mPausedByUser = timerState.isPaused();
        mTimeoutPeriodCounter = timerState.getRestTimeout();
        mRestActive = timerState.isRest();
        mType = timerState.getRestType();
    }

    public TimerState getTimerState() {
        long pauseTime = mGeneralTimer.getPauseTime();
        long startTime = mGeneralTimer.getStartTime();
        long sumPauseDuration = mGeneralTimer.getSumPauseDuration();
        return new TimerState(pauseTime, sumPauseDuration, startTime, mTimeoutPeriodCounter, mType,
                              mRestActive, mPausedByUser);
    }

    /**
     * Handles the rest countdown messages
     */
    @SuppressLint("HandlerLeak")
    private class TimerHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                case MSG_REST_TIMER_START:
                    mRestActive = true;
                    mTimeoutPeriodCounter = msg.getData().getInt(BUNDLE_PERIOD_KEY);
                    // A zero-length rest ends at once, with no onRestStart and no ticks, and
                    // onRestStop still fires.
                    if (mTimeoutPeriodCounter == 0) {
                        mHandler.sendEmptyMessage(MSG_REST_TIMER_END);
                    } else {
                        mListener.onRestStart(mTimeoutPeriodCounter, mType);
                        mHandler.sendEmptyMessage(MSG_REST_TIMER_UPDATE);
                    }
                    break;
                case MSG_REST_TIMER_END:
                    mListener.onRestStop(mPeriod, mType); // report the original period
                    mHandler.removeMessages(MSG_REST_TIMER_UPDATE);
                    mRestActive = false;
                    break;
                case MSG_REST_TIMER_UPDATE:
                    // Example for a period of 3: ticks report 3, 2, 1 and 0 one second apart, and
                    // the end message follows one second after the 0 tick, about four seconds
                    // after the start.
                    if (mTimeoutPeriodCounter == 0) {
                        mListener.onRestTick(mTimeoutPeriodCounter, mType);
                        mHandler.sendEmptyMessageDelayed(MSG_REST_TIMER_END, DELAY_VALUE);
                    } else {
                        mListener.onRestTick(mTimeoutPeriodCounter, mType);
                        // The counter is decremented after the tick, so after a pause it already
                        // holds the next value to report.
                        mTimeoutPeriodCounter--;
                        mHandler.sendEmptyMessageDelayed(MSG_REST_TIMER_UPDATE, DELAY_VALUE);
                    }
                    break;
                case MSG_REST_TIMER_RESUME:
                    mHandler.sendEmptyMessage(MSG_REST_TIMER_UPDATE);
                    break;
                case MSG_REST_TIMER_PAUSE:
                    // All three pending kinds are removed, so no tick, end or delayed resume fires
                    // while paused, and the counter keeps its value.
                    mHandler.removeMessages(MSG_REST_TIMER_UPDATE);
                    mHandler.removeMessages(MSG_REST_TIMER_END);
                    mHandler.removeMessages(MSG_REST_TIMER_RESUME);
                    break;
            }
        }
    }

    /**
     * Snapshot of the chronometer times, the remaining rest seconds, the rest type and the two
     * flags, which can be passed in a Parcel.
     */
    public static class TimerState implements Parcelable {
        private long mPauseTime;
        private long mSumPauseDuration;
        private long mStartTime;
        private int mRestTimeout;
        private int mRestType;
        private boolean mRest;
        private boolean mPaused;

        public TimerState(long pauseTime, long sumPauseDuration, long startTime, int restTimeout,
                          int restType, boolean rest, boolean paused) {
            mPauseTime = pauseTime;
            mSumPauseDuration = sumPauseDuration;
            mStartTime = startTime;
            mRestTimeout = restTimeout;
            mRestType = restType;
            mRest = rest;
            mPaused = paused;
        }

        public TimerState(Parcel in) {
            mPauseTime = in.readLong();
            mSumPauseDuration = in.readLong();
            mStartTime = in.readLong();
            mRestTimeout = in.readInt();
            mRestType = in.readInt();
            mRest = in.readByte() == 1;
            mPaused = in.readByte() == 1;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Fields are written in the same order the Parcel constructor reads them, and each
            // boolean travels as one byte, 1 for true.
            dest.writeLong(mPauseTime);
            dest.writeLong(mSumPauseDuration);
            dest.writeLong(mStartTime);
            dest.writeInt(mRestTimeout);
            dest.writeInt(mRestType);
            dest.writeByte((byte) (mRest ? 1 : 0));
            dest.writeByte((byte) (mPaused ? 1 : 0));
        }

        public static final Creator<TimerState> CREATOR = new Creator<TimerState>() {
            @Override
            public TimerState createFromParcel(Parcel in) {
                return new TimerState(in);
            }

            @Override
            public TimerState[] newArray(int size) {
                return new TimerState[size];
            }
        };

        public long getPauseTime() {
            return mPauseTime;
        }

        public long getSumPauseDuration() {
            return mSumPauseDuration;
        }

        public long getStartTime() {
            return mStartTime;
        }

        public int getRestTimeout() {
            return mRestTimeout;
        }

        public int getRestType() {
            return mRestType;
        }

        public boolean isRest() {
            return mRest;
        }

        public boolean isPaused() {
            return mPaused;
        }
    }
}
