package com.dalroza.zasovin.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorListenerAdapter;
import com.nineoldandroids.animation.ObjectAnimator;

import java.util.ArrayDeque;
import java.util.Queue;

/**
 * A simple ProgressBar.
 */
public class ProgressBar extends View {

    /**
     * The main color of Progress
     */
    private static final int DEFAULT_PROGRESS_COLOR = 0xFF66BB00;

    /**
     * The main color of Rest
     */
    private static final int DEFAULT_REST_COLOR = 0xFFA5D6A7;

    /**
     * The default current value
     */
    private static final float DEFAULT_CURRENT_VALUE = 0;

    /**
     * The default max value
     */
    private static final float DEFAULT_MAX_VALUE = 100;

    /**
     * The max value of Progress
     */
    private float mMaxValue;

    /**
     * The current value of Progress
     */
    private float mCurrentValue;

    /**
     * Paint and Drawable for drawing a filled progress width
     */
    private Paint mProgressPaint;
    private ShapeDrawable mProgressDrawable;

    /**
     * Paint and Drawable for drawing a rest progress width
     */
    private Paint mRestPaint;
    private ShapeDrawable mRestDrawable;

    /**
     * Null until imitateProgress(ProgressAnimator) is called. onDraw reads its segments only in
     * infinity mode.
     */
    private ProgressAnimator mProgressAnimator;

    /**
     * Progress listener for events (example: {@link ProgressListener#onEndReached(ProgressBar)})
     */
    private ProgressListener mListener;

    /**
     * Color of filled progress width
     */
    private int mProgressColor;

    /**
     * Color of rest progress width
     */
    private int mRestColor;

    /**
     * Created lazily on the first query that is queued.
     */
    private Queue<ProgressQuery> mQueriesQueue;

    /**
     * Off by default: queries that arrive during a running imitation are dropped.
     */
    private boolean mAllowBatchingQueries = false;
    private boolean mInfinityMode;
    private boolean mInProgress;

    public ProgressBar(final Context context, final AttributeSet attrs) {
        super(context, attrs);

        final TypedArray array = context.getTheme().obtainStyledAttributes(attrs,
                R.styleable.ProgressBar, 0, 0);
        try {
            mMaxValue = array.getFloat(R.styleable.ProgressBar_maxValue, DEFAULT_MAX_VALUE);
            mCurrentValue = array.getFloat(R.styleable.ProgressBar_currentValue,
                    DEFAULT_CURRENT_VALUE);
            mProgressColor = array.getColor(R.styleable.ProgressBar_progressColor,
                    DEFAULT_PROGRESS_COLOR);
            mRestColor = array.getColor(R.styleable.ProgressBar_restColor, DEFAULT_REST_COLOR);
        } finally {
            // Returned in finally so the array is recycled even if a read throws. Values must be
            // read before this.
            array.recycle();
        }

        init();
    }

    /**
     * The colors are not set here and keep the int default 0 until the setters are called.
     */
    public ProgressBar(Context context) {
        super(context);

        mMaxValue = DEFAULT_MAX_VALUE;
        mCurrentValue = DEFAULT_CURRENT_VALUE;

        init();
    }

    /**
     * Draw order: rest, then infinity segments over it, then filled progress on top.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        // Colors are copied into the drawables on every draw, so the setters only need
        // invalidate().
        mRestPaint.setColor(mRestColor);
        mRestDrawable.getPaint().set(mRestPaint);
        calculateRestBounds();
        mRestDrawable.draw(canvas);

        if (mInfinityMode) {
            for (final ProgressAnimator.Segment segment : mProgressAnimator.mSegments) {
                segment.mSegment.draw(canvas);
            }
        }

        mProgressPaint.setColor(mProgressColor);
        calculateProgressBounds();
        mProgressDrawable.getPaint().set(mProgressPaint);
        mProgressDrawable.draw(canvas);
    }

    /**
     * Must run after the colors are assigned, because it copies them into the paints.
     */
    private void init() {
        mProgressDrawable = new ShapeDrawable(new RectShape());
        mProgressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mProgressPaint.setColor(mProgressColor);
        mProgressDrawable.getPaint().set(mProgressPaint);

        mRestDrawable = new ShapeDrawable(new RectShape());
        mRestPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mRestPaint.setColor(mRestColor);
        mRestDrawable.getPaint().set(mRestPaint);
    }

    @Override
    protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        final int width = MeasureSpec.getSize(widthMeasureSpec);
        // The padding is added to the given height, so the bar keeps the full spec height. Spec
        // modes are ignored.
        final int height = MeasureSpec.getSize(heightMeasureSpec) + getPaddingTop()
                + getPaddingBottom();
        setMeasuredDimension(width, height);
    }

    private void calculateRestBounds() {
        final int left = (int) (getProgress() * calculateWidth()) + getPaddingLeft();
        final int top = getPaddingTop();
        final int right = getWidth() - getPaddingRight();
        final int bottom = getHeight() - getPaddingBottom();
        mRestDrawable.setBounds(left, top, right, bottom);
    }

    private void calculateProgressBounds() {
        final int left = getPaddingLeft();
        final int top = getPaddingTop();
        final int right = getProgressWidth();
        final int bottom = getHeight() - getPaddingBottom();
        mProgressDrawable.setBounds(left, top, right, bottom);
    }

    private int calculateWidth() {
        return getRight() - getPaddingRight() - getLeft() - getPaddingLeft();
    }

    private int getRealRight() {
        return getWidth() - getPaddingRight();
    }

    private int getRealLeft() {
        return getPaddingLeft();
    }

    private float getProgress() {
        // Float division: a max of 0 yields NaN or Infinity instead of throwing. The int casts in
        // callers turn these into 0 or Integer.MAX_VALUE.
        return mCurrentValue / mMaxValue;
    }

    /* package */int getProgressWidth() {
        // Includes the left padding. Example: content width 200, padding 10, progress 0.5 gives
        // 110.
        return (int) (getProgress() * calculateWidth()) + getPaddingLeft();
    }

    public int getProgressPercentage() {
        // Truncates. Example: 2 of 3 gives 66.
        return (int) (getProgress() * 100);
    }

    public int getProgressColor() {
        return mProgressColor;
    }

    public void setProgressColor(int progressColor) {
        mProgressColor = progressColor;
        invalidate();
    }

    public int getRestColor() {
        return mRestColor;
    }

    public void setRestColor(int restColor) {
        mRestColor = restColor;
        invalidate();
    }

    public float getMaxValue() {
        return mMaxValue;
    }

    public void setMaxValue(float maxValue) {
        mMaxValue = maxValue;
        invalidate();
    }

    public float getCurrentValue() {
        return mCurrentValue;
    }

    /**
     * Also the setter ObjectAnimator drives through the "currentValue" property, so listeners get
     * onValueReached on every frame. No clamping is done here.
     */
    public void setCurrentValue(float currentValue) {
        mCurrentValue = currentValue;

        if (mListener != null) {
            mListener.onValueReached(this, mCurrentValue);
            // Exact float equality, with no tolerance. calculateEndValue clamps the animation
            // target to mMaxValue itself.
            if (mCurrentValue == mMaxValue) {
                mListener.onEndReached(this);
            }
        }

        invalidate();
    }

    public boolean isRunning() {
        return mInProgress || mInfinityMode;
    }

    public boolean isInProgress() {
        return mInProgress;
    }

    public boolean isInInfinityMode() {
        return mInfinityMode;
    }

    /**
     * Add a listener to this ProgressBar.
     *
     * @param listener for listening events from this ProgressBar.
     */
    public void setProgressListener(final ProgressListener listener) {
        mListener = listener;
    }

    /**
     * Remove attached {@link ProgressListener} from this.
     */
    public void removeProgressListener() {
        mListener = null;
    }

    /**
     * Allows queueing progress queries that arrive while a progress imitation is running;
     * queued queries are started one after another when the running one ends.
     *
     * @param allowBatchingProgressQueries whether queries may be queued
     */
    public void setAllowBatchingProgressQueries(boolean allowBatchingProgressQueries) {
        mAllowBatchingQueries = allowBatchingProgressQueries;
    }

    /**
     * Start imitation progress for this ProgressBar.
     *
     * @param duration   of imitation work progress
     * @param value      to add to the current value; the result is limited by the max value
     */
    public void imitateProgress(final long duration, final float value) {
        // mInProgress is set from the animator's start callback. Without batching, a query
        // arriving meanwhile is only logged and dropped.
        if (mInProgress) {
            Log.i("Progress", "ProgressBar is already in the progress");
            if (mAllowBatchingQueries) {
                Log.i("Progress", "Adding progress query in the queue");
                if (mQueriesQueue == null) {
                    mQueriesQueue = new ArrayDeque<>();
                }
                mQueriesQueue.offer(new ProgressQuery(value, duration));
            }
        } else {
            final float endValue = calculateEndValue(value);
            doImitateProgress(mCurrentValue, endValue, duration);
        }
    }

    /**
     * Start imitation progress for this ProgressBar.
     *
     * @param animator {@link ProgressAnimator} that defines the progress animation
     */
    public void imitateProgress(final ProgressAnimator animator) {
        // start() only posts the first redraw, so the flag is set before any segment is moved.
        // Segments are drawn only while it is true. A running animator's redraws end first.
        if (mInfinityMode) {
            removeCallbacks(mProgressAnimator.mRunnable);
            mProgressAnimator.mRunnable.stop();
        }
        mProgressAnimator = animator;
        mProgressAnimator.start(this);
        mInfinityMode = true;
    }

    /**
     * Stop imitation progress for this ProgressBar
     */
    public void stopProgressAnimator() {
        // Only requests a stop. The animation ends, and mInfinityMode is cleared, once the final
        // segment leaves the view.
        if (mInfinityMode) {
            mProgressAnimator.stop();
        }
    }

    private void doImitateProgress(final float startValue, final float endValue,
                                   final long duration) {
        // Nothing is animated and mInProgress stays false. Queued queries then wait until another
        // animation ends.
        if (startValue >= mMaxValue) {
            Log.w("Progress", "The maximum has been reached already");
        } else {
            final ObjectAnimator animator = ObjectAnimator.ofFloat(ProgressBar.this,
                    "currentValue", startValue, endValue);
            animator.setDuration(duration);
            animator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationCancel(Animator animation) {
                    super.onAnimationCancel(animation);
                    mInProgress = false;
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    mInProgress = false;
                    if (mAllowBatchingQueries && mQueriesQueue != null) {
                        final ProgressQuery progressQuery = mQueriesQueue.poll();
                        if (progressQuery != null) {
                            Log.i("Progress", "Extracting progress query from the queue");
                            // A queued query stores an increment, resolved against the value
                            // current at dequeue time, not at enqueue time.
                            final float endValue = calculateEndValue(progressQuery.value);
                            doImitateProgress(mCurrentValue, endValue, progressQuery.duration);
                        }
                    }
                }

                @Override
                public void onAnimationStart(Animator animation) {
                    super.onAnimationStart(animation);
                    mInProgress = true;
                }
            });
            animator.start();
        }
    }

    private float calculateEndValue(float value) {
        float endValue = mCurrentValue + value;
        // Only the upper bound is clamped. A negative value animates downward with no lower limit.
        if (endValue > mMaxValue) {
            endValue = mMaxValue;
        }

        return endValue;
    }

    public interface ProgressListener {
        /**
         * Fired by and instance of {@link ProgressBar}, if the end value has been reached.
         *
         * @param progressBar the ProgressBar that fired this listener.
         */
        void onEndReached(ProgressBar progressBar);

        /**
         * Fired by and instance of {@link ProgressBar}, if the some value has been reached.
         *
         * @param progressBar the ProgressBar that fired this listener.
         */
        void onValueReached(ProgressBar progressBar, float value);
    }

    /**
     * Empty implementation of {@link ProgressListener}, so that only the needed
     * callbacks have to be overridden.
     */
    public static class ProgressListenerAdapter implements ProgressListener {
        /**
         * Signal when ProgressBar achieve some value of progress
         */
        @Override
        public void onValueReached(ProgressBar progressBar, float reachedValue) {
        }

        /**
         * Signal when ProgressBar achieve end value of progress
         */
        @Override
        public void onEndReached(ProgressBar progressBar) {
        }
    }

    private class ProgressQuery {
        float value;
        long duration;

        ProgressQuery(final float value, final long duration) {
            this.value = value;
            this.duration = duration;
        }
    }

    public static abstract class ProgressAnimator {

        private static final int MIN_SEGMENT_COUNT = 2;

        private static final int REDRAW_FREQUENCY = 15; // in milliseconds

        private Segment[] mSegments;

        private ProgressBar mProgressBar;

        private int mSegmentWidth;
        private int mIntervalWidth;

        private float mProgressSpeed;

        /**
         * Whole pixels moved in this redraw; the fraction left over is carried to the next one.
         */
        private int mStep;
        private float mStepFraction;

        private ProgressAnimatorRun mRunnable;

        private Segment mHeadSegment;

        private boolean mRequestToStop;

        /**
         * Occurs when animation starts
         */
        protected void onStart() {
        }

        /**
         * Occurs when animation stops
         */
        protected void onStop() {
        }

        /**
         * Gets the ProgressBar to which this ProgressAnimator is attached
         */
        protected final ProgressBar getProgressBar() {
            return mProgressBar;
        }

        /**
         * Start this animator and attach to the {@link ProgressBar}
         *
         * @param progressBar to which this ProgressAnimator is attached
         */
        protected final void start(final ProgressBar progressBar) {
            if (progressBar == null) {
                throw new RuntimeException("This ProgressAnimator should be " +
                        "attached to the ProgressBar");
            }

            mProgressBar = progressBar;

            // Runs before the size callbacks, so a subclass can prepare values they depend on.
            onStart();

            final DisplayMetrics displayMetrics = mProgressBar.getResources().getDisplayMetrics();

            mProgressSpeed = calculateProgressSpeed(displayMetrics);

            mSegmentWidth = calculateSegmentWidth();

            mIntervalWidth = calculateIntervalWidth();

            prepareSegments();

            mRunnable = new ProgressAnimatorRun();
            mProgressBar.post(mRunnable);
        }

        /**
         * Stop this animator
         */
        protected final void stop() {
            mRequestToStop = true;
        }

        /**
         * Built from the end backwards so each constructor receives its already created next
         * segment. The one at index count - 1 is the initial last.
         */
        private void prepareSegments() {
            // The number of segments that fit the content width plus two. Example: width 300,
            // segment 40, interval 20 gives 300 / 60 + 2 = 7. Integer division throws
            // ArithmeticException if segment width plus interval width is 0. Before layout the
            // width is 0, so only 2 segments are made.
            final int segmentCount = mProgressBar.calculateWidth() /
                    (mSegmentWidth + mIntervalWidth) + MIN_SEGMENT_COUNT;

            mSegments = new Segment[segmentCount];

            for (int i = segmentCount - 1; i >= 0; i--) {
                final Segment segment;
                if (i == segmentCount - 1) {
                    segment = new Segment(getSegmentShape());
                } else {
                    segment = new Segment(getSegmentShape(), mSegments[i + 1]);
                }

                mSegments[i] = segment;
            }

            for (int i = 0; i < segmentCount; i++) {
                if (i != 0) {
                    mSegments[i].mPrevious = mSegments[i - 1];
                }
            }

            mSegments[0].mHead = true;
            mHeadSegment = mSegments[0];
        }

        /**
         * Calculate the count of pixels that the segment will move per redraw
         *
         * @return the count of pixels that the segment will move per redraw
         */
        private float calculateStep() {
            // Pixels moved per tick: 15 ms * speed / 1000. Example: 400 px/s gives 6 px per
            // redraw.
            return REDRAW_FREQUENCY * mProgressSpeed / 1000;
        }

        private void redrawAllSegments() {
            mStepFraction += calculateStep();
            mStep = (int) mStepFraction;
            mStepFraction -= mStep;
            mHeadSegment.redrawSegment();
            mProgressBar.invalidate();
        }

        /**
         * Gets the last segment, because this will be a one who move the last
         */
        private Segment findLastSegment() {
            // The moving last segment is the one a recycled segment is appended after.
            for (final Segment segment : mSegments) {
                if (segment.mLast) {
                    return segment;
                }
            }

            // no segment is marked as last, fall back to the head segment
            return mHeadSegment;
        }

        /**
         * Calculate the count of pixels that the progress of this animator will move per second.
         * <p/>
         * For convenient use "DisplayMetrics" for convert dp to px.
         */
        protected abstract float calculateProgressSpeed(final DisplayMetrics displayMetrics);

        /**
         * Gets a segment shape.
         * <p/>
         * This {@link ShapeDrawable} for createing one segment.
         */
        protected abstract ShapeDrawable getSegmentShape();

        /**
         * Gets the width of a segment in pixels.
         */
        protected abstract int calculateSegmentWidth();

        /**
         * Gets the width of a interval in pixels.
         */
        protected abstract int calculateIntervalWidth();

        private class Segment {
            private Segment mNext;
            private Segment mPrevious;

            private Rect mRect = new Rect();

            private ShapeDrawable mSegment;

            private boolean mHead;
            private boolean mLast;

            private int mBuffer;

            Segment(final ShapeDrawable segment, final Segment next) {
                this(segment, next, false);
            }

            Segment(final ShapeDrawable segment) {
                this(segment, null, true);
            }

            Segment(final ShapeDrawable segment, final Segment next, final boolean last) {
                mSegment = segment;
                mNext = next;
                mLast = last;

                // Uses mProgressBar, so start() must assign it before prepareSegments(). The
                // vertical bounds are fixed from the height at creation time.
                mRect.top = getProgressBar().getPaddingTop();
                mRect.bottom = getProgressBar().getHeight() - getProgressBar().getPaddingBottom();
                mRect.left = getProgressBar().getRealLeft();
                mRect.right = mRect.left;
            }

            /**
             * Moves this segment for one tick, then recurses along mNext, so one call on the head
             * updates the whole chain. No segment is drawn left of leftBound, the right edge of
             * the filled progress.
             */
            void redrawSegment() {
                final int leftBound;
                if (getProgressBar().getProgress() == 0) {
                    leftBound = getProgressBar().getRealLeft();
                } else {
                    leftBound = getProgressBar().getProgressWidth();
                }

                if (mHead) {
                    // Read once so the whole tick uses one stop decision, even if stop() is called
                    // during the redraw.
                    final boolean requestToStop = mRequestToStop;
                    /* Move right (leading edge) of the segment, change its width */
                    if (mRect.right < getProgressBar().getRealRight()) {
                        mRect.right += mStep;
                    } else {
                    /* The right bound has been reached, accumulate the step in the buffer */
                        mBuffer += mStep;
                    }

                    /* Move left (trailing edge) of the segment, change its width */
                    if (mRect.right < (leftBound + mSegmentWidth - mBuffer)) {
                        // The trailing edge stays at leftBound until the segment reaches full
                        // width. The buffer shrinks that threshold once the head is at the right
                        // edge, so the left edge starts moving and the segment shrinks into the
                        // edge.
                        mRect.left = leftBound;
                    } else {
                        mRect.left += mStep;
                    }

                    /* The segment has left the visible area */
                    if (mRect.left >= getProgressBar().getRealRight()) {
                        // The head role passes to the next segment before this one is recycled.
                        // The last segment has no next and stays head.
                        if (mNext != null) {
                            mHeadSegment = mNext;
                            mHeadSegment.mHead = true;
                            mHead = false;
                        }

                        // Without a stop request, the segment that left the view is appended after
                        // the current last one and restarts with zero width at the left.
                        if (!requestToStop) {
                            final Segment segment = findLastSegment();
                            segment.mLast = false;
                            mPrevious = segment;
                            mNext = null;
                            mPrevious.mNext = this;
                            mRect.left = mRect.right = getProgressBar().getRealLeft();
                        } else {
                            // mHead is still true only when there was no next segment, so the stop
                            // completes once the final segment has left the view.
                            if (mHead) {
                                getProgressBar().removeCallbacks(mRunnable);
                                mRunnable.stop();
                                getProgressBar().mInfinityMode = false;
                                // Cleared so this animator can be started again without an
                                // immediate stop.
                                mRequestToStop = false;
                                onStop();
                                return;
                            } else {
                                // While stopping, a non-final segment is collapsed at the right
                                // edge instead of re-entering.
                                mRect.right = getProgressBar().getRealRight();
                            }
                        }
                        mLast = true;
                        mBuffer = 0;
                    }

                    mSegment.setBounds(mRect);
                } else {
                /* Only update boundaries */
                    mRect.right = mPrevious.mRect.left - mIntervalWidth;
                    // A follower ends one interval behind its predecessor and is clipped at
                    // leftBound when there is no room for its full width.
                    if (mRect.right < leftBound + mSegmentWidth) {
                        mRect.left = leftBound;
                    } else {
                        mRect.left = mRect.right - mSegmentWidth;
                    }
                    mSegment.setBounds(mRect);
                }

                if (mNext != null) {
                    mNext.redrawSegment();
                }
            }
        }

        private class ProgressAnimatorRun implements Runnable {

            private boolean mStop = false;

            @Override
            public void run() {
                // Reposts itself every 15 ms until stopped. removeCallbacks drops a pending post,
                // and mStop keeps a running call from reposting.
                if (!mStop) {
                    redrawAllSegments();
                    getProgressBar().postDelayed(this, REDRAW_FREQUENCY);
                }
            }

            void stop() {
                mStop = true;
            }
        }
    }
}
