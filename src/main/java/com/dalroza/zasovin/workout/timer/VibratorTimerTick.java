/*
 * Vibrates for MILLISECONDS (300 ms) on each tick through the system Vibrator service, which is
 * fetched once at construction; stop cancels any vibration still running.
 */
package com.dalroza.zasovin.workout.timer;

import android.content.Context;
import android.os.Vibrator;

public class VibratorTimerTick implements TimerTick {
    public static final int MILLISECONDS = 300;
    private Vibrator mVibrator;

    public VibratorTimerTick(Context context) {
        mVibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
    }

    @Override
    public void play() {
        mVibrator.vibrate(MILLISECONDS);
    }

    @Override
    public void stop() {
        mVibrator.cancel();
    }
}
