/*
 * Plays a short beep resource through a MediaPlayer on each tick. stop releases the player and
 * sets it to null, so the next play builds a new one from the stored context.
 */
package com.dalroza.zasovin.workout.timer;

import android.content.Context;
import android.media.MediaPlayer;

import com.dalroza.zasovin.workout.R;

public class SoundTimerTick implements TimerTick {
    private MediaPlayer mPlayer;
    private Context mContext;

    public SoundTimerTick(Context context) {
        mContext = context;
        mPlayer = MediaPlayer.create(mContext, R.raw.beep_timer_tick);
    }

    @Override
    public void play() {
        if (mPlayer == null) {
            mPlayer = MediaPlayer.create(mContext, R.raw.beep_timer_tick);
        }
        mPlayer.start();
    }

    @Override
    public void stop() {
        if (mPlayer != null) {
            mPlayer.release();
            mPlayer = null;
        }
    }
}
