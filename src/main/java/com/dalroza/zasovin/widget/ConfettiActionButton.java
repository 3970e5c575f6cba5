/*
 * A round, checkable button view drawn as two stacked ovals, a blurred shadow under a coloured
 * top, with an optional icon on top of both. Each constructor sets colour, elevation, type, icon
 * and lift settings, from XML attributes or from defaults, then sizes the circle and calls init to
 * build the paints and layers. On press the fill colour comes from the colour state list, and if
 * lift is on the elevation rises by the lift height. Release restores the colour and elevation,
 * which rebuilds the blur, moves the icon and remeasures. The checked state also picks the colour
 * and notifies an optional listener.
 */
package com.dalroza.zasovin.widget;

import android.animation.ObjectAnimator;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.os.Build;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Checkable;

public class ConfettiActionButton extends View implements Checkable {

    public static final int TYPE_MINI = 0;
    public static final int TYPE_NORMAL = 1;

    /**
     * Elevation and lift defaults are in dp and go through inPixels before use.
     */
    private static final int DEFAULT_ELEVATION = 8;
    private static final int DEFAULT_LIFT_HEIGHT = 3;
    /**
     * This is the state set used to look up the checked colour in the colour state list.
     */
    private static final int[] CHECKED_STATE_SET = {
            android.R.attr.state_checked
    };

    /**
     * Set by ACTION_DOWN; a move outside the view or a cancel clears it, so later events do not
     * release the button twice.
     */
    private boolean mPressed = false;
    private boolean mChecked = false;

    private Drawable mIconDrawable;
    private ColorStateList mColorStateList;
    /**
     * This is the current fill colour, copied into the top layer's paint on every draw.
     */
    private int mColor;
    private Paint mShadowPaint;
    private ShapeDrawable mShadowLayer;
    private ShapeDrawable mTopLayer;
    private Paint mTopPaint;

    private int mType;
    private int mDiameter = 0;
    /**
     * mElevation is the live value, raised while the button is lifted, and mOriginalElevation is
     * the resting value that measuring uses when lift is enabled.
     */
    private int mElevation;
    private int mOriginalElevation;
    private boolean mLift;
    private int mLiftHeight;
    private CheckedChangeListener mCheckedChangeListener;

    private LayerDrawable mLayerDrawable;
    private ObjectAnimator mLiftAnimator;
    /**
     * Holds the view's bounds in parent coordinates, captured on ACTION_DOWN.
     */
    private Rect mRect;
    private BlurMaskFilter mShadowMaskFilter;

    public ConfettiActionButton(Context context) {
        super(context);
        // At 320 dpi, inPixels(8) is 8*320/160 = 16 px.
        mElevation = mOriginalElevation = inPixels(DEFAULT_ELEVATION);
        mType = TYPE_NORMAL;
        mLift = false;
        mLiftHeight = inPixels(DEFAULT_LIFT_HEIGHT);

        calculateDiameter();
        init();
    }

    public ConfettiActionButton(Context context, AttributeSet attrs) {
        super(context, attrs);

        // The TypedArray is recycled in the finally block, so it is released even if reading an
        // attribute throws.
        TypedArray a = context.getTheme().obtainStyledAttributes(
                attrs,
                R.styleable.ConfettiActionButton,
                0, 0
        );

        try {
            mColorStateList = a.getColorStateList(R.styleable.ConfettiActionButton_confettiColor);
            mElevation = mOriginalElevation = a.getDimensionPixelSize(R.styleable.ConfettiActionButton_confettiElevation, inPixels(DEFAULT_ELEVATION));
            mType = a.getInteger(R.styleable.ConfettiActionButton_confettiType, TYPE_NORMAL);
            mIconDrawable = a.getDrawable(R.styleable.ConfettiActionButton_confettiIcon);
            mLift = a.getBoolean(R.styleable.ConfettiActionButton_confettiLift, false);
            mLiftHeight = a.getDimensionPixelSize(R.styleable.ConfettiActionButton_confettiLiftHeight, inPixels(DEFAULT_LIFT_HEIGHT));
        } finally {
            a.recycle();
        }

        // The fields must be set first, because init builds the blur from mElevation and the
        // colour from mColorStateList.
        calculateDiameter();
        init();
    }

    public int getConfettiColor() {
        return mColor;
    }

    public int getConfettiElevation() {
        return mElevation;
    }

    public void setConfettiElevation(int elevation) {
        // Both elevations are reset, so a lift in progress is dropped. The size depends on
        // elevation, hence requestLayout.
        mOriginalElevation = mElevation = elevation;
        mShadowMaskFilter = new BlurMaskFilter(mElevation, BlurMaskFilter.Blur.NORMAL);
        calculateIconBounds();
        requestLayout();
        invalidate();
    }

    public int getConfettiType() {
        return mType;
    }

    public void setConfettiType(int type) {
        // Only 0 and 1 are accepted here, but a type from XML is not checked.
        if(type != TYPE_MINI && type != TYPE_NORMAL) {
            throw new IllegalArgumentException("Type should be one of the NORMAL or MINI");
        }
        mType = type;
        calculateDiameter();
        calculateIconBounds();
        requestLayout();
        invalidate();
    }

    public void setConfettiIconDrawable(Drawable drawable) {
        mIconDrawable = drawable;
        calculateIconBounds();
        invalidate();
    }

    @Deprecated
    public void setConfettiIconDrawable(int resource) {
        mIconDrawable = getResources().getDrawable(resource);
        calculateIconBounds();
        invalidate();
    }

    public Drawable getConfettiIconDrawable() {
        return mIconDrawable;
    }

    public boolean getConfettiLift() {
        return mLift;
    }

    public void setConfettiLift(boolean isLift) {
        mLift = isLift;
    }

    public int getConfettiLiftHeight() {
        return mLiftHeight;
    }

    public void setConfettiLiftHeight(int height) {
        mLiftHeight = height;
    }

    public void setOnCheckedChangeListener(CheckedChangeListener listener) {
        mCheckedChangeListener = listener;
    }

    @Override
    public void setChecked(boolean checked) {
        // Acts only on a real change, so setting the same state again neither recolours nor calls
        // the listener. Without a colour state list the colour stays unchanged.
        if (mChecked != checked) {
            mChecked = checked;
            if (mColorStateList != null) {
                if (mChecked) {
                    mColor = mColorStateList.getColorForState(CHECKED_STATE_SET, mColorStateList.getDefaultColor());
                } else {
                    mColor = mColorStateList.getDefaultColor();
                }
            }
            if (mCheckedChangeListener != null) {
                mCheckedChangeListener.onCheckedChange(this, checked);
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
        // Unlike setChecked, this always flips the state and always notifies.
        mChecked = !mChecked;
        if (mColorStateList != null) {
            if (mChecked) {
                mColor = mColorStateList.getColorForState(CHECKED_STATE_SET, mColorStateList.getDefaultColor());
            } else {
                mColor = mColorStateList.getDefaultColor();
            }
        }

        if (mCheckedChangeListener != null) {
            mCheckedChangeListener.onCheckedChange(this, mChecked);
        }
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean result = false;
        int action = event.getActionMasked();
        switch (action) {
            case MotionEvent.ACTION_DOWN: {
                mPressed = true;
                result = true;
                // The move check adds getLeft/getTop to the local event coordinates so they can be
                // compared with this parent-space rect.
                mRect = new Rect(getLeft(), getTop(), getRight(), getBottom());
                if (mColorStateList != null) {
                    mColor = mColorStateList.getColorForState(PRESSED_ENABLED_STATE_SET, mColorStateList.getDefaultColor());
                }
                if (mLift) {
                    doLift(mLiftHeight);
                } else {
                    invalidate();
                }
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                if (mPressed) {
                    // For a view with left 100 and a touch at x 30, the point tested is 130.
                    if (!mRect.contains((int) event.getX() + getLeft(), (int) event.getY() + getTop())) {
                        releaseButton();
                        mPressed = false;
                    }
                }
                break;
            }
            case MotionEvent.ACTION_UP: {
                if (mPressed) {
                    releaseButton();
                    performClick();
                }
                break;
            }
            // Cancel and any other masked action, such as a second pointer, end the press.
            default: {
                if (mPressed) {
                    releaseButton();
                    mPressed = false;
                }
                break;
            }
        }
        // Returns true only for ACTION_DOWN; consuming the down is what makes the view receive the
        // rest of the gesture.
        return result;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        mTopPaint.setColor(mColor);
        mTopLayer.getPaint().set(mTopPaint);
        // Paint.set copies the whole shadow paint, including its old mask filter, so the current
        // blur is put back afterwards.
        mShadowLayer.getPaint().set(mShadowPaint);
        mShadowLayer.getPaint().setMaskFilter(mShadowMaskFilter);

        // The left and top insets on layer 1, the top oval, are negative, so it reaches elevation
        // pixels up and left past the shadow. With a diameter of 112 and elevation 16, the shadow
        // spans 16–128 and the top spans 0–128.
        mLayerDrawable.setLayerInset(1, -mElevation, -mElevation, 0, 0);
        mLayerDrawable.setBounds(mElevation, mElevation, mDiameter + mElevation, mDiameter + mElevation);
        mLayerDrawable.draw(canvas);
        if (mIconDrawable != null) {
            mIconDrawable.draw(canvas);
        }
    }

    @Override
    protected int getSuggestedMinimumHeight() {
        if (mLift && ( mLiftHeight != 0 )) {
            // A positive lift reserves the original elevation plus the lift on each side. For
            // example, (16+6)*2+112 = 156. A negative lift reserves only the original elevation.
            return (mLiftHeight > 0) ? (mOriginalElevation + mLiftHeight) * 2 + mDiameter : mOriginalElevation * 2 + mDiameter;
        } else {
            return mElevation * 2 + mDiameter;
        }
    }

    @Override
    protected int getSuggestedMinimumWidth() {
        return getSuggestedMinimumHeight();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The measure specs are ignored; the view is always its minimum size plus padding.
        int minw = getSuggestedMinimumWidth() + getPaddingLeft() + getPaddingRight();
        int minh = getSuggestedMinimumHeight() + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(minw, minh);
    }

    private void init() {
        mShadowLayer = new ShapeDrawable(new OvalShape());
        mTopLayer = new ShapeDrawable(new OvalShape());
        mShadowPaint = new Paint(0);
        mShadowPaint.setColor(getResources().getColor(R.color.vadim_floating_action_button_shadow));
        // An alpha of 200 makes the shadow colour partly transparent.
        mShadowPaint.setAlpha(200);
        mShadowMaskFilter= new BlurMaskFilter(mElevation, BlurMaskFilter.Blur.NORMAL);
        mShadowPaint.setMaskFilter(mShadowMaskFilter);
        mTopPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // Layer order matters: index 0, the shadow, is drawn under index 1, the top oval.
        mLayerDrawable = new LayerDrawable(
                new Drawable[]{
                        mShadowLayer,
                        mTopLayer
                }
        );

        calculateColor();
        calculateIconBounds();
        // This uses a software layer, since the BlurMaskFilter shadow is not drawn by
        // hardware-accelerated rendering on older platform levels.
        decelerate();
    }

    private void doLift(int liftHeight) {
        // A negative lift must be smaller in size than the current elevation, so the blur radius
        // stays positive. Pressing with a lift of 6 takes 16 to 22, and release applies -6 to get
        // back to 16.
        if (liftHeight < 0 && Math.abs(liftHeight) >= mElevation) {
            throw new IllegalArgumentException("if liftHeight < 0 than |liftHeight| should not be greater than elevation");
        }
        mElevation += liftHeight;
        mShadowMaskFilter = new BlurMaskFilter(mElevation, BlurMaskFilter.Blur.NORMAL);
        calculateIconBounds();
        requestLayout();
        invalidate();
    }

    private void calculateDiameter() {
        // For any other type value the diameter keeps its previous value, which starts at 0.
        switch (mType) {
            case TYPE_MINI:
                mDiameter = inPixels(40);
                break;
            case TYPE_NORMAL:
                mDiameter = inPixels(56);
                break;
        }
    }

    private void calculateIconBounds() {
        if (mIconDrawable != null) {
            if (mType == TYPE_NORMAL) {
                // On a 56 dp button the icon spans 16–40 dp, a centred 24 dp square, shifted by
                // half the elevation to follow the offset circle.
                mIconDrawable.setBounds((inPixels(16) + mElevation / 2), inPixels(16) + mElevation / 2,
                        ((mElevation / 2) + inPixels(40)), inPixels(40) + (mElevation / 2));
            } else {
                // On a 40 dp button, 8–32 dp also gives a centred 24 dp icon.
                mIconDrawable.setBounds(inPixels(8) + mElevation / 2, inPixels(8) + mElevation / 2,
                        (mElevation / 2) + inPixels(32), inPixels(32) + (mElevation / 2));
            }
        }
    }

    private void calculateColor() {
        if (mColorStateList == null){
            // Without a state list, the colour resource is used and pressing and checking never
            // change it.
            mColor = getResources().getColor(R.color.vadim_floating_action_button_default);
        } else {
            mColor = mColorStateList.getDefaultColor();
        }
    }

    private void releaseButton() {
        if (mColorStateList != null) {
            // Release returns to the checked colour or the default colour, undoing the pressed
            // colour set on ACTION_DOWN.
            if (mChecked) {
                mColor = mColorStateList.getColorForState(CHECKED_STATE_SET, mColorStateList.getDefaultColor());
            } else {
                mColor = mColorStateList.getDefaultColor();
            }
        }

        if (mLift) {
            doLift(-mLiftHeight);
        } else {
            invalidate();
        }
    }

    private int inPixels(int dp) {
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        // Multiplying before the integer division keeps precision, but the result is truncated. At
        // 213 dpi, 8 dp is 1704/160 = 10 px.
        return dp * metrics.densityDpi/DisplayMetrics.DENSITY_DEFAULT;
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private void accelerate() {
        // Skipped in the layout editor preview, and below Honeycomb, where setLayerType is absent.
        if (isInEditMode() || Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) return;
        setLayerType(View.LAYER_TYPE_HARDWARE, null);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private void decelerate() {
        if (isInEditMode() || Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) return;
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);
    }

    /**
     * setChecked calls this only on a change and toggle calls it every time. Both call it after
     * the colour is updated and before invalidate.
     */
    public interface CheckedChangeListener {
        /**
         * Called when the checked state of this button has changed.
         *
         * @param button The button view whose state has changed.
         * @param isChecked  The new checked state of confettiButton.
         */
        void onCheckedChange(ConfettiActionButton button, boolean isChecked);
    }
}
