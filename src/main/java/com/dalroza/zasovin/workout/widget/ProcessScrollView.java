/*
 * A horizontal strip of item views that an Adapter builds all at once from a list of exercises,
 * with a current position that can be scrolled to and advanced. setAdapter must run before any
 * scroll or window focus, because those read view holders through mAdapter. On the first window
 * focus the view jumps to the current position, which can come from requestInitialPosition or
 * saved state, and reports it as selected. smoothSetNext releases the current item, advances and
 * reports the new item as selected once polling sees the scroll stop. Drag gestures start a slower
 * poll that, while the offset keeps changing, postpones a re-centering of the current item.
 */
package com.dalroza.zasovin.workout.widget;

import android.content.Context;
import android.graphics.Rect;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import com.dalroza.zasovin.workout.model.exercise.ProgramExercise;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class ProcessScrollView extends HorizontalScrollView {

    /**
     * Gravity for calculateScrollPosition: left puts the item's left edge at the viewport's left,
     * center centers it, and right puts its right edge at the viewport's right.
     */
    public static final int
            SCROLL_GRAVITY_LEFT = 0,
            SCROLL_GRAVITY_CENTER = 1,
            SCROLL_GRAVITY_RIGHT = 2;

    private Adapter mAdapter;
    /**
     * Index into the adapter's view holders, persisted through SavedState; mWindowInitialFocus
     * stays true until the first focus gain has been handled.
     */
    private int mCurrentPosition;
    private OnPositionChangeListener mOnPositionChangeListener;
    private boolean mWindowInitialFocus = true;

    public ProcessScrollView(Context context) {
        super(context);
        mCurrentPosition = 0;
        // Feeds touch events to ScrollGestureListener, which starts scroll polling on drags.
        mGestureDetector = new GestureDetector(context, new ScrollGestureListener());
    }

    public ProcessScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mCurrentPosition = 0;
        mGestureDetector = new GestureDetector(context, new ScrollGestureListener());
    }

    /**
     * HorizontalScrollView hosts only one direct child, so this can be called only once per view.
     */
    public void setAdapter(final Adapter adapter) {
        LinearLayout wrapper = new LinearLayout(getContext());
        FrameLayout.LayoutParams wrapperLayoutParams = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        wrapper.setOrientation(LinearLayout.HORIZONTAL);
        // Every item is created and bound into the row before the row is attached.
        adapter.bindToView(wrapper);
        addView(wrapper, wrapperLayoutParams);
        mAdapter = adapter;
    }

    public void smoothScrollToPosition(int position, int scrollGravity, boolean considerVisibility) {
        // The position must lie inside the exercise list, or List.get throws
        // IndexOutOfBoundsException.
        ViewHolder viewHolder = mAdapter.getViewHolderForPosition(position);
        smoothScrollToViewHolder(viewHolder, scrollGravity, considerVisibility);
    }

    public void smoothScrollToPosition(int position, boolean considerVisibility) {
        smoothScrollToPosition(position, SCROLL_GRAVITY_RIGHT, considerVisibility);
    }

    /**
     * Jumps at once and scrolls even when the item is already visible.
     */
    public void scrollToPosition(int position, int scrollGravity) {
        ViewHolder viewHolder = mAdapter.getViewHolderForPosition(position);
        int scrollX = calculateScrollPosition(viewHolder.itemView, scrollGravity);
        scrollTo(scrollX, 0);
    }

    public void scrollToPosition(int position) {
        scrollToPosition(position, SCROLL_GRAVITY_CENTER);
    }

    /**
     * The listener sees the old holder released before the index moves and the new holder selected
     * only after the offset has stayed unchanged across one 100 ms check.
     */
    public void smoothSetNext() {
        if (mOnPositionChangeListener != null){
            ViewHolder viewHolder = mAdapter.getViewHolderForPosition(mCurrentPosition);
            mOnPositionChangeListener.onViewHolderReleased(viewHolder);
        }
        // The pre-increment updates mCurrentPosition before the scroll starts, so
        // getCurrentPosition already returns the new index while animating.
        smoothScrollToPosition(++mCurrentPosition, SCROLL_GRAVITY_CENTER, false);
        ScrollDetector scrollDetector = new ScrollDetector(this) {
            @Override
            protected void onScrollEnded() {
                if (mOnPositionChangeListener != null){
                    ViewHolder viewHolder = mAdapter.getViewHolderForPosition(mCurrentPosition);
                    mOnPositionChangeListener.onViewHolderSelected(viewHolder);
                }
            }
        };
        scrollDetector.startDetecting();
    }

    /**
     * Leaves mCurrentPosition unchanged and scrolls, right-aligned, only if the next item is not
     * fully visible.
     */
    public void smoothScrollNext() {
        smoothScrollToPosition(mCurrentPosition + 1, true);
    }

    public int getCurrentPosition() {
        return mCurrentPosition;
    }

    public ViewHolder getCurrentViewHolder() {
        return mAdapter.getViewHolderForPosition(mCurrentPosition);
    }

    /**
     * Only takes effect before the first window focus is handled; later calls are ignored.
     */
    public void requestInitialPosition(int position){
        if (mWindowInitialFocus){
            mCurrentPosition = position;
        }
    }

    /**
     * getDrawingRect is offset by scrollX, so both rectangles are in content coordinates; with
     * scrollX 300 and width 400 the bounds are 300 to 700, so an item from 320 to 680 counts as
     * visible and one from 250 to 450 does not.
     */
    public boolean isItemCompletelyVisible(ViewHolder viewHolder) {
        Rect scrollBounds = new Rect();
        getDrawingRect(scrollBounds);

        float left = viewHolder.itemView.getLeft();
        float right = viewHolder.itemView.getRight();

        return left >= scrollBounds.left && right <= scrollBounds.right;
    }

    public void setOnPositionChangeListener(OnPositionChangeListener listener) {
        mOnPositionChangeListener = listener;
    }

    /**
     * Example with viewport width 400 and an item of width 100 at left 500: center gives offset
     * 150 and scrollX 350, so the item sits mid-view; right gives offset 300 and scrollX 200, so
     * the item's right edge meets 600. An unknown gravity yields 0, and near the start the result
     * can be negative.
     */
    private int calculateScrollPosition(View view, int scrollGravity) {
        int scrollX = 0;
        switch (scrollGravity) {
            case SCROLL_GRAVITY_CENTER:
            case SCROLL_GRAVITY_RIGHT:
                Rect scrollBounds = new Rect();
                getDrawingRect(scrollBounds);

                int centerOffset = (scrollBounds.width() - view.getWidth())
                        / (scrollGravity == SCROLL_GRAVITY_CENTER ? 2 : 1);

                scrollX = view.getLeft() - centerOffset;
                break;

            case SCROLL_GRAVITY_LEFT:
                scrollX = view.getLeft();
                break;
            default:
        }
        return scrollX;
    }

    private void smoothScrollToViewHolder(ViewHolder viewHolder, int scrollGravity, boolean considerVisibility) {
        // With considerVisibility set, an item that is already fully shown causes no scroll.
        if (!considerVisibility || !isItemCompletelyVisible(viewHolder)) {
            int scrollX = calculateScrollPosition(viewHolder.itemView, scrollGravity);
            smoothScrollTo(scrollX, 0);
        }
    }

    /**
     * Lets the inner listener's field initializer pass the outer view to its detector.
     */
    private ProcessScrollView getProcessScrollView() {
        return this;
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);
        // Runs once, after layout, when item offsets are known, so the first scroll lands
        // correctly and the listener gets the initial selection.
        if (hasWindowFocus && mWindowInitialFocus) {
            scrollToPosition(mCurrentPosition);
            ViewHolder viewHolder = mAdapter.getViewHolderForPosition(mCurrentPosition);
            if (mOnPositionChangeListener != null){
                mOnPositionChangeListener.onViewHolderSelected(viewHolder);
            }
            mWindowInitialFocus = false;
        }
    }

    /**
     * Assigned in both constructors before any touch can arrive.
     */
    private GestureDetector mGestureDetector;

    @Override
    public boolean onTouchEvent(@NonNull MotionEvent ev) {
        // The detector only observes; the scroll view still handles every event itself.
        mGestureDetector.onTouchEvent(ev);
        return super.onTouchEvent(ev);
    }

    /**
     * Creates one view holder per exercise when bound and never recycles them, so holder indices
     * match the exercise list.
     */
    public abstract static class Adapter<VH extends ViewHolder, E extends ProgramExercise> {

        /**
         * Filled in list order by bindToView; empty until setAdapter runs.
         */
        List<VH> mViewHolders;
        List<E> mExercises;

        public Adapter(List<E> exercises) {
            mViewHolders = new ArrayList<>(exercises.size());
            mExercises = exercises;
        }

        protected abstract VH onCreateViewHolder(ViewGroup parent);

        protected abstract void onBindViewHolder(VH viewHolder, int position);

        protected final List<E> getDataSet(){
            return mExercises;
        }

        public final VH getViewHolderForPosition(int position) {
            return mViewHolders.get(position);
        }

        /**
         * Called only from setAdapter, once for each adapter.
         */
        private void bindToView(LinearLayout wrapper) {
            for (int i = 0; i < mExercises.size(); i++) {
                VH viewHolder = onCreateViewHolder(wrapper);
                onBindViewHolder(viewHolder, i);
                mViewHolders.add(viewHolder);
                wrapper.addView(viewHolder.itemView);
            }
        }
    }

    public static class ViewHolder {
        View itemView;

        public ViewHolder(View itemView) {
            this.itemView = itemView;
        }
    }

    /**
     * Released is sent for the old holder before a move; selected is sent after the move settles
     * or at the first window focus.
     */
    public interface OnPositionChangeListener{
        void onViewHolderSelected(ViewHolder viewHolder);
        void onViewHolderReleased(ViewHolder viewHolder);
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        final Parcelable superState = super.onSaveInstanceState();
        SavedState ss = new SavedState(superState);
        ss.currentPosition = mCurrentPosition;
        return ss;
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        // A state not written by this class goes straight to the superclass.
        if (state == null || !(state instanceof SavedState)) {
            super.onRestoreInstanceState(state);
        } else {
            SavedState ss = (SavedState) state;
            super.onRestoreInstanceState(ss.getSuperState());
            // When the restore happens before the first window focus, the restored index is the
            // one scrolled to then.
            mCurrentPosition = ss.currentPosition;
        }
    }

    private static class SavedState extends BaseSavedState {
        int currentPosition;

        public SavedState(Parcelable superState) {
            super(superState);
        }

        /**
         * Reads in the order writeToParcel writes: superclass state first, then the position.
         */
        public SavedState(Parcel in) {
            super(in);
            currentPosition = in.readInt();
        }

        @Override
        public void writeToParcel(@NonNull Parcel dest, int flags) {
            super.writeToParcel(dest, flags);
            dest.writeInt(currentPosition);
        }

        /**
         * Parcelable needs this static CREATOR to rebuild SavedState from a Parcel.
         */
        public static final Parcelable.Creator<SavedState> CREATOR =
                new Parcelable.Creator<SavedState>() {
                    public SavedState createFromParcel(Parcel in) {
                        return new SavedState(in);
                    }

                    public SavedState[] newArray(int size) {
                        return new SavedState[size];
                    }
                };
    }

    /**
     * Re-centers the current item after scrolling has been idle for a while.
     */
    private static class DelayedScroll implements Runnable {

        private static final long PAUSE_VALUE = 1000;
        /**
         * The weak reference lets a queued runnable outlive the view without keeping it in memory.
         */
        private WeakReference<ProcessScrollView> mScrollViewWeakReference;

        DelayedScroll(ProcessScrollView scrollView) {
            mScrollViewWeakReference = new WeakReference<>(scrollView);
        }

        /**
         * Removing before reposting restarts the one-second timer, so the re-centering runs 1000
         * ms after the last call.
         */
        void start() {
            ProcessScrollView scrollView = mScrollViewWeakReference.get();
            if (scrollView != null) {
                scrollView.removeCallbacks(this);
                scrollView.postDelayed(this, PAUSE_VALUE);
            }
        }

        @Override
        public void run() {
            ProcessScrollView scrollView = mScrollViewWeakReference.get();
            if (scrollView != null) {
                // Visibility is considered, so the view re-centers only when the current item is
                // not fully shown.
                scrollView.smoothScrollToPosition(
                        scrollView.mCurrentPosition,
                        SCROLL_GRAVITY_CENTER,
                        true);
            }
        }
    }

    /**
     * Polls every 300 ms, and each observed change restarts DelayedScroll, so the re-centering
     * fires about a second after the last movement seen.
     */
    private static class GestureScrollDetector extends ScrollDetector {

        private DelayedScroll mDelayedScroll;

        GestureScrollDetector(ProcessScrollView scrollView,  long checkFrequency) {
            super(scrollView, checkFrequency);
            mDelayedScroll = new DelayedScroll(scrollView);
        }

        @Override
        protected void onScrolled() {
            mDelayedScroll.start();
        }
    }

    /**
     * Polls the scroll offset until it stops changing.
     */
    private static class ScrollDetector implements Runnable {

        private static final long CHECK_FREQUENCY_DEFAULT = 100;

        private WeakReference<ProcessScrollView> mScrollViewWeakReference;
        private long mCheckFrequency;
        /**
         * The scrollX from the previous check, seeded by startDetecting.
         */
        private int mCheckedPosition;

        ScrollDetector(ProcessScrollView scrollView) {
            this(scrollView, CHECK_FREQUENCY_DEFAULT);
        }

        ScrollDetector(ProcessScrollView scrollView,  long checkFrequency) {
            mScrollViewWeakReference = new WeakReference<>(scrollView);
            mCheckFrequency = checkFrequency;
        }

        @Override
        public void run() {
            ProcessScrollView scrollView = mScrollViewWeakReference.get();
            if (scrollView != null) {
                // With a 100 ms interval and offsets 0, 40, 80, 80, this calls onScrolled twice
                // and then onScrollEnded, which stops the chain.
                int currentPosition = scrollView.getScrollX();
                if (currentPosition == mCheckedPosition) {
                    onScrollEnded();
                    scrollView.removeCallbacks(this);
                } else {
                    mCheckedPosition = currentPosition;
                    onScrolled();
                    scrollView.postDelayed(this, mCheckFrequency);
                }
            }
        }

        protected void onScrolled(){}

        protected void onScrollEnded(){}

        /**
         * Restarting cancels any pending check and reseeds from the current offset, so repeated
         * calls keep a single polling chain.
         */
        void startDetecting() {
            ProcessScrollView scrollView = mScrollViewWeakReference.get();
            if (scrollView != null) {
                mCheckedPosition = scrollView.getScrollX();
                scrollView.removeCallbacks(this);
                scrollView.postDelayed(this, mCheckFrequency);
            }
        }

    }

    /**
     * An inner class, so its field initializer can reach the enclosing view.
     */
    private class ScrollGestureListener extends GestureDetector.SimpleOnGestureListener {

        /**
         * One detector per listener, reused for every drag.
         */
        ScrollDetector mGestureScrollDetector = new GestureScrollDetector(getProcessScrollView(), 300);

        @Override
        public boolean onDown(MotionEvent e) {
            return true;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            // Called on every drag step, so polling keeps restarting from the latest offset while
            // the finger moves.
            mGestureScrollDetector.startDetecting();
            return true;
        }
    }
}
