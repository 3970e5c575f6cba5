/*
 * Draws a two-state toggle as a rounded track with a round knob, laid out horizontally or
 * vertically. Colors come from optional color state lists read from XML attributes and are turned
 * into two cached ints each time the checked or enabled state changes. onDraw reads only those
 * ints and the current checked flag, positioning both shapes anew on every pass. A touch sequence
 * arms on down, disarms if the finger leaves the view, and on up toggles, which fires the listener
 * and requests a redraw.
 */
package com.dalroza.zasovin.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.graphics.drawable.shapes.RoundRectShape;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Checkable;

public class Switch extends View implements Checkable {
    public static final int HORIZONTAL = 0;
    public static final int VERTICAL = 1;

    /**
     * Sizes in dp, converted to pixels in init; the knob's diameter equals the thickness, and
     * because the length is twice the thickness the knob sits exactly at one end or the other.
     */
    private static final int THICKNESS = 24;
    private static final int LENGTH = 48;

    /**
     * Used whenever the matching color state list is absent, which is always the case for a switch
     * built with the single-argument constructor.
     */
    private static final int DEFAULT_SWITCH_COLOR = 1723531519;
    private static final int DEFAULT_BACKGROUND_COLOR = -1512660657;

    /**
     * One state set per combination passed to getColorForState; the disabled and unchecked case
     * uses the list's default color directly and needs no set.
     */
    private static final int[] CHECKED_STATE_SET = new int[]{android.R.attr.state_checked};
    private static final int[] ENABLED_STATE_SET = new int[]{android.R.attr.state_enabled};
    private static final int[] CHECKED_ENABLED_STATE_SET = new int[]{
            android.R.attr.state_checked,
            android.R.attr.state_enabled
    };

    private ColorStateList mSwitchColorStateList;
    private ColorStateList mBackgroundColorStateList;

    private Paint mSwitchPaint;
    private Paint mBackgroundPaint;
    private int mSwitchColor;
    private int mBackgroundColor;

    private boolean mChecked;
    private boolean mEnabled;

    private Rect mRect;
    private boolean mTouched;

    private int mType;
    private int mThickness;
    private int mLength;

    private ShapeDrawable mSwitch;
    private ShapeDrawable mBackground;

    private OnSwitchListener mListener;

    public interface OnSwitchListener {
        void onSwitch(boolean checked);
    }

    /**
     * A switch built in code is horizontal, unchecked, enabled and painted in the default colors.
     */
    public Switch(Context context) {
        super(context);

        // default parameter values
        mType = HORIZONTAL;

        mSwitchColor = DEFAULT_SWITCH_COLOR;
        mBackgroundColor = DEFAULT_BACKGROUND_COLOR;

        mChecked = false;
        mEnabled = true;

        init();
    }

    public Switch(Context context, AttributeSet attrs) {
        super(context, attrs);

        TypedArray attributes = context.getTheme()
                .obtainStyledAttributes(
                        attrs, R.styleable.Switch, 0, 0);
        try {
            mSwitchColorStateList = attributes.getColorStateList(R.styleable.Switch_switchColor);
            mBackgroundColorStateList = attributes.getColorStateList(R.styleable.Switch_backgroundColor);
            // The XML value is not range-checked here as it is in setType, so any value other than
            // HORIZONTAL is measured and drawn as vertical.
            mType = attributes.getInteger(R.styleable.Switch_switchType, HORIZONTAL);
            mChecked = attributes.getBoolean(R.styleable.Switch_switchChecked, false);
            mEnabled = attributes.getBoolean(R.styleable.Switch_switchEnabled, true);
        } finally {
            attributes.recycle();
        }

        // Colors must be resolved before the first draw, because onDraw only reads the cached
        // ints.
        calculateSwitchColorForState();
        calculateBackgroundColorForState();

        init();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Bounds are recomputed from mChecked on every draw, so a state change needs only
        // invalidate to move the knob.
        if (mType == HORIZONTAL) {
            calculateHorizontalSwitchBounds();
        } else {
            calculateVerticalSwitchBounds();
        }

        mSwitchPaint.setColor(mSwitchColor);
        mBackgroundPaint.setColor(mBackgroundColor);

        // The configured paints are copied into each drawable's own paint, which is what the shape
        // is drawn with.
        mBackground.getPaint().set(mBackgroundPaint);
        mSwitch.getPaint().set(mSwitchPaint);

        // The track is drawn first so that the knob lands on top of it.
        mBackground.draw(canvas);
        mSwitch.draw(canvas);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A disabled switch leaves touches unconsumed, so they pass to other handlers.
        if (!mEnabled) {
            return false;
        }

        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Records the view's frame in parent coordinates; returning true on down is what
                // makes the later move and up events reach this view.
                mRect = new Rect(getLeft(), getTop(), getRight(), getBottom());
                mTouched = true;
                return true;
            case MotionEvent.ACTION_UP:
                if (mTouched) {
                    // performClick lets click listeners and accessibility hear the tap before
                    // toggle flips the state.
                    performClick();
                    mTouched = false;
                    toggle();
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // Event coordinates are relative to the view, so adding its left and top puts them
                // in the same parent coordinates as mRect; a view at left 100 touched at x 30
                // gives 130.
                int x = getLeft() + (int) event.getX();
                int y = getTop() + (int) event.getY();
                if (mTouched) {
                    // Once the finger leaves the frame the gesture is disarmed, and the following
                    // up does not toggle.
                    if (!mRect.contains(x, y)) {
                        mTouched = false;
                    }
                }
                break;
            // Any other action, such as cancel, also disarms the gesture.
            default:
                if (mTouched) {
                    mTouched = false;
                }
        }

        return false;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width;
        int height;
        // The parent's measure specs are ignored; a horizontal switch is always mLength wide and
        // mThickness tall, a vertical one the reverse.
        if (mType == HORIZONTAL) {
            width = mLength;
            height = mThickness;
        } else {
            width = mThickness;
            height = mLength;
        }

        setMeasuredDimension(width, height);
    }

    @Override
    public void setChecked(boolean checked) {
        // Only a real change recolors, notifies and redraws, so the listener fires once per change
        // and setting the same value does nothing.
        if (mChecked != checked) {
            mChecked = checked;

            calculateSwitchColorForState();
            calculateBackgroundColorForState();

            if (mListener != null) {
                mListener.onSwitch(mChecked);
            }
            invalidate();
        }
    }

    @Override
    public boolean isChecked() {
        return mChecked;
    }

    @Override
    public void toggle() {
        setChecked(!mChecked);
    }

    @Override
    public void setEnabled(boolean enabled) {
        // Here the enabled flag affects only the resolved colors and whether onTouchEvent reacts.
        mEnabled = enabled;
        calculateSwitchColorForState();
        calculateBackgroundColorForState();
        invalidate();
    }

    @Override
    public boolean isEnabled() {
        return mEnabled;
    }

    public int getType() {
        return mType;
    }

    public void setType(int type) {
        // Only the two constants are accepted; anything else throws before the field changes.
        if (type == HORIZONTAL || type == VERTICAL) {
            mType = type;
        } else {
            throw new IllegalArgumentException("Switch type should be one of the HORIZONTAL or VERTICAL");
        }

        invalidate();
    }

    public void setListener(OnSwitchListener listener) {
        this.mListener = listener;
    }

    /**
     * Converts the dp sizes, then sets every corner radius to half the thickness so the track ends
     * are semicircles; at 72 px thickness the radius is 36, and an odd thickness rounds down.
     */
    private void init() {
        mThickness = inPixels(THICKNESS);
        mLength = inPixels(LENGTH);

        float radius = mThickness / 2;
        mBackground = new ShapeDrawable(
                new RoundRectShape(new float[]{
                        radius, radius, radius, radius,
                        radius, radius, radius, radius
                }, null, null));

        mSwitch = new ShapeDrawable(
                new OvalShape()
        );

        mSwitchPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mBackgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    }

    /**
     * At 72 px thick and 144 px long, a checked knob spans 72 to 144 on the right end, an
     * unchecked one 0 to 72 on the left.
     */
    private void calculateHorizontalSwitchBounds() {
        mBackground.setBounds(0, 0, mLength, mThickness);

        if (mChecked) {
            mSwitch.setBounds(mThickness, 0, mLength, mThickness);
        } else {
            mSwitch.setBounds(0, 0, mThickness, mThickness);
        }
    }

    /**
     * Vertical layout puts the checked knob at the top and the unchecked knob at the bottom of the
     * track.
     */
    private void calculateVerticalSwitchBounds() {
        mBackground.setBounds(0, 0, mThickness, mLength);

        if (mChecked) {
            mSwitch.setBounds(0, 0, mThickness, mThickness);
        } else {
            mSwitch.setBounds(0, mThickness, mThickness, mLength);
        }
    }

    /**
     * Computes dp times densityDpi over 160 in integer math, so 24 dp at 480 dpi gives 72 px and
     * fractions are dropped.
     */
    private int inPixels(int dp) {
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        return dp * metrics.densityDpi / DisplayMetrics.DENSITY_DEFAULT;
    }

    /**
     * Maps the checked and enabled flags to a state set; when no entry in the list matches, the
     * lookup falls back to the list's default color.
     */
    private void calculateSwitchColorForState() {
        if (mSwitchColorStateList == null) {
            mSwitchColor = DEFAULT_SWITCH_COLOR;
        } else if (mChecked && mEnabled) {
            mSwitchColor = mSwitchColorStateList.getColorForState(
                    CHECKED_ENABLED_STATE_SET, mSwitchColorStateList.getDefaultColor());
        } else if (mChecked && !mEnabled) {
            mSwitchColor = mSwitchColorStateList.getColorForState(
                    CHECKED_STATE_SET, mSwitchColorStateList.getDefaultColor());
        } else if (!mChecked && mEnabled) {
            mSwitchColor = mSwitchColorStateList.getColorForState(
                    ENABLED_STATE_SET, mSwitchColorStateList.getDefaultColor());
        } else {
            mSwitchColor = mSwitchColorStateList.getDefaultColor();
        }
    }

    /**
     * Same mapping as for the knob, applied to the track's color list.
     */
    private void calculateBackgroundColorForState() {
        if (mBackgroundColorStateList == null) {
            mBackgroundColor = DEFAULT_BACKGROUND_COLOR;
        } else if (mChecked && mEnabled) {
            mBackgroundColor = mBackgroundColorStateList.getColorForState(
                    CHECKED_ENABLED_STATE_SET, mBackgroundColorStateList.getDefaultColor());
        } else if (mChecked && !mEnabled) {
            mBackgroundColor = mBackgroundColorStateList.getColorForState(
                    CHECKED_STATE_SET, mBackgroundColorStateList.getDefaultColor());
        } else if (!mChecked && mEnabled) {
            mBackgroundColor = mBackgroundColorStateList.getColorForState(
                    ENABLED_STATE_SET, mBackgroundColorStateList.getDefaultColor());
        } else {
            mBackgroundColor = mBackgroundColorStateList.getDefaultColor();
        }
    }
}
