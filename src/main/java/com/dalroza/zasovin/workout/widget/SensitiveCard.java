/*
 * A card that on touch animates its elevation and background tint from normal to pressed values
 * and back on release, then fires the click once the animations are done. The values come from
 * styled attributes, or default to 2 dp and 4 dp of elevation with a transparent tint.
 * onTouchEvent and the AnimatorSet listener coordinate through mCardClicked and mAnimationEnded: a
 * release that arrives while the press animation is still running sets a flag, and the end
 * callback consumes it. The click itself goes through a Handler message delayed by the animation
 * duration.
 */
package com.dalroza.zasovin.workout.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.CardView;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorListenerAdapter;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ArgbEvaluator;
import com.nineoldandroids.animation.ObjectAnimator;
import com.dalroza.zasovin.workout.R;

import java.lang.ref.WeakReference;

public class SensitiveCard extends CardView {

    /**
     * Used both as the animation length in milliseconds and as the delay before the click.
     */
    private final static long ANIMATION_DURATION = 50;
    private static final int DEFAULT_START_ELEVATION = 2;
    private static final int MSG_SYNC_ANIM_WITH_CLICK = 1;

    private float mStartElevation, mEndElevation;
    private int mStartColor, mEndColor;
    private AnimatorSet mAnimatorSet;
    /**
     * mCardClicked marks a release that came during a running animation; mAnimationEnded is false
     * while the set runs and true after it ends with no pending click.
     */
    private boolean mCardClicked;
    private boolean mAnimationEnded;
    private ObjectAnimator mElevationAnimator;
    private ObjectAnimator mColorAnimator;

    public SensitiveCard(Context context) {
        super(context);
        mStartElevation = inPixels(DEFAULT_START_ELEVATION);
        mEndElevation = inPixels(4);
        mStartColor = Color.TRANSPARENT;
        // With the end tint equal to the start tint, pressing changes only the elevation.
        mEndColor = mStartColor;
        init();
    }

    public SensitiveCard(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray typedArray = context.getTheme().obtainStyledAttributes(
                attrs, R.styleable.SensitiveCard, 0, 0);
        try {
            // getDimensionPixelSize returns whole pixels; the fallbacks are converted from dp by
            // inPixels.
            mStartElevation = typedArray.getDimensionPixelSize(R.styleable.SensitiveCard_scElevationNormal,
                    inPixels(DEFAULT_START_ELEVATION));
            mEndElevation = typedArray.getDimensionPixelSize(R.styleable.SensitiveCard_scElevationPressed,
                    inPixels(4));
            mStartColor = typedArray.getColor(R.styleable.SensitiveCard_scTintNormal, Color.TRANSPARENT);
            // The pressed tint falls back to the normal tint.
            mEndColor = typedArray.getColor(R.styleable.SensitiveCard_scTintPressed, mStartColor);
        } finally {
            typedArray.recycle();
        }
        init();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int actionMasked = event.getActionMasked();
        switch (actionMasked) {
            // Returning true at the end keeps later events of this gesture coming to the card.
            case MotionEvent.ACTION_DOWN:
                animateUp();
                break;
            case MotionEvent.ACTION_UP:
                // A release outside the card drops the press without a click.
                if (event.getX() < 0 || event.getY() < 0
                        || event.getX() > getWidth() || event.getY() > getHeight()) {
                    animateDown();
                    return false;
                }
                // The click is deferred until the lift animation has finished
                if (mAnimationEnded) {
                    animateDown();
                    performDelayedClick();
                } else {
                    mCardClicked = true;
                }
                return false;
            case MotionEvent.ACTION_MOVE:
                break;

            // Cancel and any other unlisted action drop the card back to normal.
            case MotionEvent.ACTION_CANCEL:
            default:
                animateDown();
        }

        return true;
    }

    private void init() {
        setCardBackgroundColor(mStartColor);
        // The maximum elevation is the pressed value, so lifting never exceeds it.
        setMaxCardElevation(mEndElevation);
        setCardElevation(mStartElevation);

        // The animators drive the card's setters by property name; the placeholder values are
        // replaced by animateUp or animateDown before each start.
        mElevationAnimator = ObjectAnimator.ofFloat(this, "cardElevation", 0f);
        mColorAnimator = ObjectAnimator.ofInt(this, "cardBackgroundColor", 0);
        mColorAnimator.setEvaluator(new ArgbEvaluator());

        mAnimatorSet = new AnimatorSet();
        // Both animators share one duration and one listener, so a single end callback covers
        // elevation and tint.
        mAnimatorSet.play(mElevationAnimator).with(mColorAnimator);
        mAnimatorSet.setDuration(ANIMATION_DURATION);
        mAnimatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // A release came during the animation: clear the flag, drop the card and fire the
                // deferred click.
                if (mCardClicked) {
                    mCardClicked = false;
                    animateDown();
                    performDelayedClick();
                } else {
                    mAnimationEnded = true;
                }
            }

            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                mAnimationEnded = false;
            }
        });
    }

    private void animateUp() {
        // With a single value the elevation animates from its current value, so an interrupted
        // animation continues from where it stopped.
        mElevationAnimator.setFloatValues(mEndElevation);
        mColorAnimator.setIntValues(mStartColor, mEndColor);
        mAnimatorSet.start();
    }

    private void animateDown() {
        mElevationAnimator.setFloatValues(mStartElevation);
        mColorAnimator.setIntValues(mEndColor, mStartColor);
        mAnimatorSet.start();
    }

    private void performDelayedClick() {
        // The delay of ANIMATION_DURATION lets the drop animation finish before performClick runs.
        new ClickHandler(this).sendEmptyMessageDelayed(MSG_SYNC_ANIM_WITH_CLICK, ANIMATION_DURATION);
    }

    private int inPixels(int dp) {
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        // Example: 2 dp at 320 dpi gives 2 * 320 / 160 = 4 px; integer division truncates any
        // fraction.
        return (dp * displayMetrics.densityDpi) / DisplayMetrics.DENSITY_DEFAULT;
    }

    /**
     * Static, holding the card only weakly, so a queued message does not keep the card alive.
     */
    private static class ClickHandler extends Handler {

        private WeakReference<SensitiveCard> target;

        ClickHandler(SensitiveCard card) {
            target = new WeakReference<>(card);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == MSG_SYNC_ANIM_WITH_CLICK) {
                SensitiveCard card = target.get();
                if (card != null) {
                    card.performClick();
                }
            }
        }
    }
}
