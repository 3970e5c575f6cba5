package com.dalroza.zasovin.workout.timer;

import android.content.Context;

/**
 * Instantiates {@link com.dalroza.zasovin.workout.timer.TimerTick} instances.
 */
public class TimerTickFactory {

    /**
     * get matches keys by exact string equality, so callers must pass these constants' values
     * unchanged.
     */
    public static final String SOUND = "sound_timer_tick";
    public static final String VIBRATE = "vibrate_timer_tick";
    public static final String FLICKER = "flicker_timer_tick";

    /**
     * Returns {@link com.dalroza.zasovin.workout.timer.TimerTick} instance, corresponding to the given key
     * @param context valid Context instance
     * @param key key of the {@link com.dalroza.zasovin.workout.timer.TimerTick} instance to be returned.
     *            Should be one of the following: {@link #SOUND},
     *            {@link #VIBRATE},
     *            {@link #FLICKER}
     * @return {@link com.dalroza.zasovin.workout.timer.TimerTick} instance
     */
    public static TimerTick get(Context context, String key) {
        TimerTick timerTick;
        // A switch on a String throws NullPointerException for a null key. Any other unknown key
        // throws IllegalArgumentException below.
        switch (key) {
            case SOUND:
                timerTick = new SoundTimerTick(context);
                break;
            case VIBRATE:
                timerTick = new VibratorTimerTick(context);
                break;
            case FLICKER:
                // This requires the context to be a ThemedActivity.
                timerTick = new FlickerTimerTick(context);
                break;
            default:
                throw new IllegalArgumentException("key should be one of the SOUND, VIBRATE or FLICKER.");
        }

        return timerTick;
    }
}
