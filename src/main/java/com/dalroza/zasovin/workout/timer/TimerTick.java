package com.dalroza.zasovin.workout.timer;

/**
 * Timer tick, indicating tick for the countdown timer.
 */
public interface TimerTick {
    /**
     * Plays timer tick sound, vibration, or whatever
     */
    void play();

    /**
     * Stops timer tick playback (if applicable)
     */
    void stop();
}
