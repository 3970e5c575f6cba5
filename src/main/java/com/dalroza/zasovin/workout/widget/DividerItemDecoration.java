/*
 * Adds horizontal divider lines to a RecyclerView. getItemOffsets makes room below each item, and
 * onDraw paints into that room across the parent's width inside its padding.
 */
package com.dalroza.zasovin.workout.widget;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Draws a solid line of the given height and color under every item but the last. The inset, in
 * pixels, shortens the line on the left and/or the right side.
 */
public class DividerItemDecoration extends RecyclerView.ItemDecoration {

    private final int mHeight;
    private final int mInset;
    private final boolean mInsetLeft, mInsetRight;
    private final Paint mPaint = new Paint();

    public DividerItemDecoration(int height, int color) {
        this(height, color, 0, false, false);
    }

    public DividerItemDecoration(int height, int color, int inset, boolean insetLeft,
                                 boolean insetRight) {
        mHeight = height;
        mInset = inset;
        mInsetLeft = insetLeft;
        mInsetRight = insetRight;
        mPaint.setColor(color);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Reserves the gap below every item, the last one included, but onDraw leaves the last gap
        // unpainted.
        outRect.set(0, 0, 0, mHeight);
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        int left = parent.getPaddingLeft() + (mInsetLeft ? mInset : 0);
        // For a 360px list with 16px padding on each side and a 72px inset on the left only, the
        // line runs from x 88 to x 344.
        int right = parent.getWidth() - parent.getPaddingRight() - (mInsetRight ? mInset : 0);
        for (int i = 0; i < parent.getChildCount() - 1; i++) {
            View child = parent.getChildAt(i);
            // The line starts at the child's bottom edge, inside the gap that getItemOffsets
            // reserved.
            int top = child.getBottom();
            c.drawRect(left, top, right, top + mHeight, mPaint);
        }
    }
}
