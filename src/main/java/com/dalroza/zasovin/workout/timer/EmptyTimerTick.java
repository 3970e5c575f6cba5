package com.dalroza.zasovin.workout.timer;

/**
 * Tick whose play and stop do nothing, so callers need no null check.
 */
public class EmptyTimerTick implements TimerTick {
  @Override
  public void play() {
    // do nothing
  }

  @Override
  public void stop() {
    // do nothing
  }
}
