/*
 * Flashes a CardView's background from white to the theme's light accent colour and back on each
 * tick. The animator is built once with no target, so setFlickeredView must attach the card before
 * play has a view to animate.
 */
package com.dalroza.zasovin.workout.timer;

import android.content.Context;
import android.support.v7.widget.CardView;

import com.nineoldandroids.animation.ArgbEvaluator;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.animation.ValueAnimator;
import com.dalroza.zasovin.workout.R;
import com.dalroza.zasovin.workout.controller.top.ThemedActivity;

public class FlickerTimerTick implements TimerTick {
    private ValueAnimator mAnimator;
    private CardView mTarget;

    public FlickerTimerTick(Context context) {
        int beginColor = context.getResources().getColor(R.color.colorWhiteText); // flicker from white
        // The context must be a ThemedActivity, since the accent colour comes from its theme
        // provider; any other Context fails this cast with a ClassCastException.
        int endColor = ((ThemedActivity) context).getThemeProvider().getThemedColor("accent_light"); // to accent color

        mAnimator = ObjectAnimator.ofInt(null, "cardBackgroundColor", new int[] { beginColor, endColor });
        // One repeat in REVERSE mode runs white to accent over 400 ms and then back to white over
        // another 400 ms, so each tick lasts 800 ms.
        mAnimator.setRepeatCount(1);
        mAnimator.setEvaluator(new ArgbEvaluator());
        mAnimator.setRepeatMode(ObjectAnimator.REVERSE);
        mAnimator.setDuration(400);
    }

    @Override
    public void play() {
        mAnimator.start();
    }

    @Override
    public void stop() {
        mAnimator.cancel();
        if (mTarget != null)
            mTarget.clearAnimation();
    }

    /**
     * Sets the view to be flickered
     * @param cardView view to flicker
     */
    public void setFlickeredView(CardView cardView) {
        mTarget = cardView;
        mAnimator.setTarget(mTarget);
    }
}
