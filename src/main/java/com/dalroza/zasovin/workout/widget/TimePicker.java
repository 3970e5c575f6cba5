/*
 * Draws a round clock face on which the user drags an hour pointer and a minute pointer to pick a
 * time, and reports each change to a listener. The constructor reads sizes, colors and the start
 * time from XML attributes. init then builds the paints and shapes, gives each pointer a map from
 * snap positions on the circle to hour (1 to 12) or minute (0 to 59) values, and sets the start
 * time. Only one pointer is active at a time: onTouchEvent moves the active one to the nearest
 * snap position, switchPointer swaps the roles and their enabled or disabled colors, and onDraw
 * applies those colors on every paint. The hour pointer's 1 to 12 value is combined with a 0 or 12
 * offset to give a 24-hour result.
 */
package com.dalroza.zasovin.workout.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.dalroza.zasovin.workout.R;
import com.dalroza.zasovin.workout.util.Util;

import java.util.HashMap;
import java.util.Map;

/**
 * The view is a square whose margin on each side is half the larger pointer diameter, so pointers
 * centered on the circle's edge stay inside it.
 */
public class TimePicker extends View {
    // Default sizes in DP (text size in pixels)
    private static final int MAIN_CIRCLE_DIAMETER_DEFAULT = 200;
    private static final int HOUR_POINTER_DIAMETER_DEFAULT = 40;
    private static final int MINUTE_POINTER_DIAMETER_DEFAULT = 25;
    private static final int HOUR_ARROW_THICKNESS_DEFAULT = 2;
    private static final int MINUTE_ARROW_THICKNESS_DEFAULT = 2;
    private static final int CENTER_POINT_THICKNESS_DEFAULT = 4;
    private static final int TEXT_SIZE_DEFAULT = 16;

    // Default colors
    private static final int MAIN_CIRCLE_COLOR_DEFAULT = 0x779F9A9A;
    private static final int HOUR_POINTER_COLOR_DEFAULT = 0x77F59425;
    private static final int MINUTE_POINTER_COLOR_DEFAULT = 0x774265B5;

    /**
     * Each pointer owns its shape, its current snap position, its touch box and its snap map;
     * every time value is read from or written through one of these.
     */
    private Pointer mHourPointer;
    private Pointer mMinutePointer;
    private ShapeDrawable mMainCircle;
    private ShapeDrawable mCenterPoint;

    /**
     * Colors used by the next onDraw; init and switchPointer copy them from the enabled or
     * disabled attribute colors below.
     */
    private int mHourPointerColor;
    private int mMinutePointerColor;
    private int mHourArrowColor;
    private int mMinuteArrowColor;
    private int mHourTextColor;
    private int mMinuteTextColor;

    private Paint mHourArrowPaint;
    private Paint mMinuteArrowPaint;
    private Paint mHourTextPaint;
    private Paint mMinuteTextPaint;

    private OnTimeChangeListener mListener;
    /**
     * True while the hour pointer is the active one; switchPointer flips it together with
     * mActivePointer and mNotActivePointer.
     */
    private boolean mIsHours = true;
    /**
     * Drags move this pointer; the other one only reacts to an ACTION_DOWN inside its box, which
     * makes it active.
     */
    private Pointer mActivePointer;
    private Pointer mNotActivePointer;
    /**
     * 0 for AM, 12 for PM; getHour adds it to the hour pointer's 1 to 12 value.
     */
    private int mOffset;
    private boolean mPM;

    // xml properties
    // diameters
    private int mMainCircleDiameter;
    private int mHourPointerDiameter;
    private int mMinutePointerDiameter;
    // colors
    private int mMainCircleColor;
    private int mHourPointerEnabledColor;
    private int mHourPointerDisabledColor;
    private int mMinutePointerEnabledColor;
    private int mMinutePointerDisabledColor;
    private int mHourArrowEnabledColor;
    private int mHourArrowDisabledColor;
    private int mMinuteArrowEnabledColor;
    private int mMinuteArrowDisabledColor;
    private int mCenterPointColor;
    private int mTextEnabledColor;
    private int mTextDisabledColor;
    // thickness
    private int mHourArrowThickness;
    private int mMinuteArrowThickness;
    private int mCenterPointThickness;
    private int mTextSize;

    public TimePicker(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.TimePicker, 0, 0);
        int hour;
        int minute;
        try {
            // read attributes from XML
            hour = a.getInt(R.styleable.TimePicker_hour, 8);
            minute = a.getInt(R.styleable.TimePicker_minute, 6);
            mPM = a.getBoolean(R.styleable.TimePicker_isPM, false);
            mMainCircleDiameter = a.getDimensionPixelSize(R.styleable.TimePicker_main_circle_diameter, Util.GraphicsUtils.inPixels(context, MAIN_CIRCLE_DIAMETER_DEFAULT));
            mHourPointerDiameter = a.getDimensionPixelSize(R.styleable.TimePicker_hour_pointer_diameter, Util.GraphicsUtils.inPixels(context, HOUR_POINTER_DIAMETER_DEFAULT));
            mMinutePointerDiameter = a.getDimensionPixelSize(R.styleable.TimePicker_minute_pointer_diameter, Util.GraphicsUtils.inPixels(context, MINUTE_POINTER_DIAMETER_DEFAULT));
            mMainCircleColor = a.getColor(R.styleable.TimePicker_main_circle_color, MAIN_CIRCLE_COLOR_DEFAULT);
            mHourPointerEnabledColor = a.getColor(R.styleable.TimePicker_hour_pointer_enabled_color, HOUR_POINTER_COLOR_DEFAULT);
            mHourPointerDisabledColor = a.getColor(R.styleable.TimePicker_hour_pointer_disabled_color, HOUR_POINTER_COLOR_DEFAULT);
            mMinutePointerEnabledColor = a.getColor(R.styleable.TimePicker_minute_pointer_enabled_color, MINUTE_POINTER_COLOR_DEFAULT);
            mMinutePointerDisabledColor = a.getColor(R.styleable.TimePicker_minute_pointer_disabled_color, MINUTE_POINTER_COLOR_DEFAULT);
            mHourArrowEnabledColor = a.getColor(R.styleable.TimePicker_hour_arrow_enabled_color, HOUR_POINTER_COLOR_DEFAULT);
            mHourArrowDisabledColor = a.getColor(R.styleable.TimePicker_hour_arrow_disabled_color, HOUR_POINTER_COLOR_DEFAULT);
            mMinuteArrowEnabledColor = a.getColor(R.styleable.TimePicker_minute_arrow_enabled_color, MINUTE_POINTER_COLOR_DEFAULT);
            mMinuteArrowDisabledColor = a.getColor(R.styleable.TimePicker_minute_arrow_disabled_color, MINUTE_POINTER_COLOR_DEFAULT);
            mCenterPointColor = a.getColor(R.styleable.TimePicker_center_point_color, HOUR_POINTER_COLOR_DEFAULT);
            // Both text colors default to transparent, so the labels stay invisible unless the
            // layout sets them.
            mTextEnabledColor = a.getColor(R.styleable.TimePicker_text_enabled_color, Color.TRANSPARENT);
            mTextDisabledColor = a.getColor(R.styleable.TimePicker_text_disabled_color, Color.TRANSPARENT);
            mHourArrowThickness = a.getDimensionPixelSize(R.styleable.TimePicker_hour_arrow_thickness, Util.GraphicsUtils.inPixels(context, HOUR_ARROW_THICKNESS_DEFAULT));
            mMinuteArrowThickness = a.getDimensionPixelSize(R.styleable.TimePicker_minute_arrow_thickness, Util.GraphicsUtils.inPixels(context, MINUTE_ARROW_THICKNESS_DEFAULT));
            mCenterPointThickness = a.getDimensionPixelSize(R.styleable.TimePicker_center_point_thickness, Util.GraphicsUtils.inPixels(context, CENTER_POINT_THICKNESS_DEFAULT));
            mTextSize = a.getDimensionPixelSize(R.styleable.TimePicker_text_size, TEXT_SIZE_DEFAULT);
        } finally {
            // recycle sits in finally so the TypedArray is released even if reading an attribute
            // throws; a must not be read after this.
            a.recycle();
        }
        init(hour, minute);
    }

    /**
     * Sets hour.
     *
     * @param hour hour to set
     */
    public void setHour(int hour) {
        // check midnight case
        hour = checkInputMidnight(hour);
        // Hours 13 to 24 are stored as 1 to 12 with an offset of 12: 0 becomes 24, so the pointer
        // shows 12 with PM set, and 15 becomes pointer 3 with PM. Values 1 to 12 are AM. A value
        // outside 0 to 24 matches no snap position, and Pointer.set throws IllegalStateException.
        if (hour > 12) {
            mOffset = 12;
            mPM = true;
        } else {
            mPM = false;
            mOffset = 0;
        }

        //noinspection ConstantConditions
        mHourPointer.set(hour - mOffset);
    }

    /**
     * Gets selected hour.
     *
     * @return selected hour
     */
    public int getHour() {
        // Reverses setHour: pointer 12 with offset 12 gives 24, which is reported as 0, while
        // pointer 12 with offset 0 stays 12.
        return checkOutputMidnight(mHourPointer.get() + mOffset);
    }

    /**
     * Sets minute.
     *
     * @param minute minute to set
     */
    public void setMinute(int minute) {
        //noinspection ConstantConditions
        mMinutePointer.set(minute);
    }

    /**
     * Gets selected minute.
     *
     * @return selected minute
     */
    public int getMinute() {
        return mMinutePointer.get();
    }

    /**
     * Sets pm.
     *
     * @param pm if true pm otherwise am
     */
    public void setPm(boolean pm) {
        // Only a real change updates the offset, repaints (the hour label shows the 24-hour value)
        // and fires the listener; the pointer itself does not move.
        if (mPM != pm) {
            mPM = pm;
            if (mPM) {
                mOffset = 12;
            } else {
                mOffset = 0;
            }
            invalidate();
            // fire event about time changing
            if (mListener != null) {
                mListener.onTimeChanged(getHour(), getMinute());
            }
        }
    }

    /**
     * Checks pm.
     *
     * @return true if pm otherwise false
     */
    public boolean isPM() {
        return mPM;
    }

    /**
     * Sets on time change listener.
     *
     * @param listener listener to set
     */
    public void setOnTimeChangeListener(OnTimeChangeListener listener) {
        // Pass null to stop events; every pointer set or move fires onTimeChanged, including moves
        // that land on the same position.
        this.mListener = listener;
    }

    /**
     * Applies the current role colors, then paints back to front: the circle, then the hour arrow,
     * pointer and label, then the minute ones, and the center dot last so it covers where the
     * arrows meet. Each label is centered on its pointer by subtracting the mean of ascent
     * (negative) and descent; with ascent -12 and descent 4, the baseline sits 4 px below the
     * pointer center.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        // update colors
        mHourPointer.pointer.getPaint().setColor(mHourPointerColor);
        mMinutePointer.pointer.getPaint().setColor(mMinutePointerColor);
        mHourArrowPaint.setColor(mHourArrowColor);
        mMinuteArrowPaint.setColor(mMinuteArrowColor);
        mHourTextPaint.setColor(mHourTextColor);
        mMinuteTextPaint.setColor(mMinuteTextColor);
        // draw
        // main circle
        mMainCircle.draw(canvas);
        // arrow to hour pointer
        canvas.drawLine(calculateCenterXY(), calculateCenterXY(), mHourPointer.point.x, mHourPointer.point.y, mHourArrowPaint);
        // hour pointer
        mHourPointer.draw(canvas);
        // hours to hour pointer
        canvas.drawText(Util.TimeUtils.hourToString(getHour()), mHourPointer.point.x, mHourPointer.point.y - (mHourTextPaint.ascent() + mHourTextPaint.descent()) / 2, mHourTextPaint);
        // arrow to minute pointer
        canvas.drawLine(calculateCenterXY(), calculateCenterXY(), mMinutePointer.point.x, mMinutePointer.point.y, mMinuteArrowPaint);
        // minute pointer
        mMinutePointer.draw(canvas);
        // minute to minute pointer
        canvas.drawText(Util.TimeUtils.minuteToString(getMinute()), mMinutePointer.point.x, mMinutePointer.point.y - (mMinuteTextPaint.ascent() + mMinuteTextPaint.descent()) / 2, mMinuteTextPaint);
        // center point
        mCenterPoint.draw(canvas);
    }

    /**
     * Ignores the measure specs and always asks for a square the size of the circle diameter plus
     * a margin on each side; with the dp defaults that is 200 + 2 * 20 = 240 dp.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int measuredWidth = (int) (2 * calculateOffset() + mMainCircleDiameter);
        setMeasuredDimension(measuredWidth, measuredWidth);
    }

    /**
     * Returns true only for an ACTION_DOWN inside a pointer's box, so a press elsewhere is not
     * claimed by this view. ACTION_UP always calls switchPointer: after dragging the active
     * pointer the other one becomes active, and after grabbing the inactive one (switched on
     * press) the original roles return.
     */
    @Override
    public boolean onTouchEvent(@Nullable MotionEvent event) {
        assert event != null;
        final float eventX = event.getX();
        final float eventY = event.getY();
        int actionMasked = event.getActionMasked();
        boolean handled = false;
        switch (actionMasked) {
            case MotionEvent.ACTION_MOVE:
                // Moves go to the active pointer even after the finger leaves its box.
                mActivePointer.move(eventX, eventY);
                break;
            case MotionEvent.ACTION_DOWN:
                // check if pointer holds
                if (mActivePointer.bounds.contains((int) eventX, (int) eventY)) {
                    handled = true;
                    // move pointer
                    mActivePointer.move(eventX, eventY);
                } else if (mNotActivePointer.bounds.contains((int) eventX, (int) eventY)) {
                    handled = true;
                    switchPointer();
                    // move pointer
                    mActivePointer.move(eventX, eventY);
                }
                break;
            case MotionEvent.ACTION_UP:
                switchPointer();
                break;
        }
        return handled;
    }

    /**
     * Runs once from the constructor, after every attribute field is set, because the sizes feed
     * both the snap maps and the bounds. The hour pointer starts active, matching mIsHours.
     * mListener is still null here, so setHour and setMinute fire no event.
     */
    private void init(int hour, int minute) {
        // default
        mHourPointerColor = mHourPointerEnabledColor;
        mMinutePointerColor = mMinutePointerDisabledColor;
        mHourArrowColor = mHourArrowEnabledColor;
        mMinuteArrowColor = mMinuteArrowDisabledColor;
        mHourTextColor = mTextEnabledColor;
        mMinuteTextColor = mTextDisabledColor;
        // paints
        Paint mainCirclePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mainCirclePaint.setColor(mMainCircleColor);
        Paint hourPointerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        Paint minutePointerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mHourArrowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mHourArrowPaint.setStrokeWidth(mHourArrowThickness);
        mMinuteArrowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mMinuteArrowPaint.setStrokeWidth(mMinuteArrowThickness);
        Paint centerPointPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        centerPointPaint.setColor(mCenterPointColor);
        // text paints
        mHourTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mHourTextPaint.setTextSize(mTextSize);
        mHourTextPaint.setTextAlign(Paint.Align.CENTER);
        mMinuteTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mMinuteTextPaint.setTextSize(mTextSize);
        mMinuteTextPaint.setTextAlign(Paint.Align.CENTER);
        // main circle
        mMainCircle = new ShapeDrawable(new OvalShape());
        // The ShapeDrawable has its own Paint, so the prepared paint's settings are copied into
        // it.
        mMainCircle.getPaint().set(mainCirclePaint);
        // hour pointer
        ShapeDrawable hourPointerShapeDrawable = new ShapeDrawable(new OvalShape());
        hourPointerShapeDrawable.getPaint().set(hourPointerPaint);
        // The pointer radius is half the diameter, rounded down by integer division.
        mHourPointer = new Pointer(hourPointerShapeDrawable, mHourPointerDiameter / 2);
        mHourPointer.coordinates = getHoursCoordinates();
        // minutes pointer
        ShapeDrawable minutePointerShapeDrawable = new ShapeDrawable(new OvalShape());
        minutePointerShapeDrawable.getPaint().set(minutePointerPaint);
        mMinutePointer = new Pointer(minutePointerShapeDrawable, mMinutePointerDiameter / 2);
        mMinutePointer.coordinates = getMinutesCoordinates();
        // center point
        mCenterPoint = new ShapeDrawable(new OvalShape());
        mCenterPoint.getPaint().set(centerPointPaint);
        // The center dot's box spans the thickness around the center; for an odd thickness the
        // half is rounded down, so 5 gives a 4-pixel box.
        int l = (int) (calculateCenterXY() - mCenterPointThickness / 2);
        int t = l;
        int r = (int) (calculateCenterXY() + mCenterPointThickness / 2);
        int b = r;
        mCenterPoint.setBounds(l, t, r, b);
        // main circle bounds
        l = (int) calculateOffset();
        t = l;
        r = (int) calculateOffset() + mMainCircleDiameter;
        b = r;
        mMainCircle.setBounds(l, t, r, b);
        mActivePointer = mHourPointer;
        mNotActivePointer = mMinutePointer;
        // set passed hour and minute
        setHour(hour);
        setMinute(minute);
    }

    /**
     * Builds 12 snap points on the circle's edge, keyed by position. Angles start at pi/2 (top)
     * for 12 and grow by pi/6 per step while the value drops; y uses -sin because screen y grows
     * downward, so 11 lands upper left and 1 upper right, as on a clock. For example, 3 is reached
     * after 9 steps at 2pi, which gives x = center + radius and y = center.
     */
    private Map<PointF, Integer> getHoursCoordinates() {
        Map<PointF, Integer> coordinates = new HashMap<>(12);
        float centrePoint = calculateCenterXY();
        float radius = calculateMainRadius();
        double stepper = Math.PI / 6;
        double current = Math.PI / 2;
        for (int i = 12; i > 0; i--, current += stepper) {
            PointF point = new PointF();
            point.x = (float) Math.cos(current) * radius + centrePoint;
            point.y = (float) Math.sin(current) * (-radius) + centrePoint;
            coordinates.put(point, i);
        }
        return coordinates;
    }

    /**
     * Same layout with 60 points a pi/30 step apart. Starting with 59 at 32pi/60, one step left of
     * the top, the value 0 comes after 59 steps at 150pi/60 = 5pi/2, the top; 15 ends at the right
     * and 30 at the bottom.
     */
    private Map<PointF, Integer> getMinutesCoordinates() {
        Map<PointF, Integer> coordinates = new HashMap<>(60);
        float centrePoint = calculateCenterXY();
        float radius = calculateMainRadius();
        double stepper = Math.PI / 30;
        double current = 32 * Math.PI / 60;
        for (int i = 59; i >= 0; i--, current += stepper) {
            PointF point = new PointF();
            point.x = (float) Math.cos(current) * radius + centrePoint;
            point.y = (float) Math.sin(current) * (-radius) + centrePoint;
            coordinates.put(point, i);
        }
        return coordinates;
    }

    /**
     * Margin around the circle: half the larger pointer diameter, so a pointer centered on the
     * edge fits. The halving is integer, so a diameter of 41 gives 20.
     */
    private float calculateOffset() {
        return Math.max(mHourPointerDiameter, mMinutePointerDiameter) / 2;
    }

    /**
     * Also halved with integers before widening to float, so an odd diameter loses half a pixel.
     */
    private float calculateMainRadius() {
        return mMainCircleDiameter / 2;
    }

    /**
     * Serves as both x and y of the center, since the view is square.
     */
    private float calculateCenterXY() {
        return calculateOffset() + calculateMainRadius();
    }

    /**
     * Decides on the value of mIsHours before it flips, so the two must stay in step. The new
     * active pointer gets the enabled colors and the other the disabled ones. invalidate only
     * schedules a redraw, and onDraw reads the color fields, not mIsHours.
     */
    private void switchPointer() {
        if (mIsHours) {
            mActivePointer = mMinutePointer;
            mNotActivePointer = mHourPointer;
            mHourPointerColor = mHourPointerDisabledColor;
            mHourArrowColor = mHourArrowDisabledColor;
            mHourTextColor = mTextDisabledColor;
            mMinutePointerColor = mMinutePointerEnabledColor;
            mMinuteArrowColor = mMinuteArrowEnabledColor;
            mMinuteTextColor = mTextEnabledColor;
        } else {
            mActivePointer = mHourPointer;
            mNotActivePointer = mMinutePointer;
            mHourPointerColor = mHourPointerEnabledColor;
            mHourArrowColor = mHourArrowEnabledColor;
            mHourTextColor = mTextEnabledColor;
            mMinutePointerColor = mMinutePointerDisabledColor;
            mMinuteArrowColor = mMinuteArrowDisabledColor;
            mMinuteTextColor = mTextDisabledColor;
        }
        invalidate();
        mIsHours = !mIsHours;
    }

    /**
     * Maps the internal 24 used for midnight back to 0.
     */
    private int checkOutputMidnight(int hour) {
        return hour == 24 ? 0 : hour;
    }

    /**
     * Treats 0 as 24 so that midnight takes the PM branch in setHour.
     */
    private int checkInputMidnight(int hour) {
        return hour == 0 ? 24 : hour;
    }

    /**
     * Once set has run, point is always one of the map's own key objects, because move only
     * assigns a key or the current point; get relies on this.
     */
    private class Pointer {
        ShapeDrawable pointer;
        PointF point;
        Rect bounds;
        Map<PointF, Integer> coordinates;
        float pointerRadius;

        Pointer(ShapeDrawable pointer, float pointerRadius) {
            this.pointer = pointer;
            this.pointerRadius = pointerRadius;
            bounds = new Rect();
            point = new PointF();
        }

        /**
         * Projects the touch onto the circle's edge by scaling its offset from the center to the
         * radius, then snaps to the nearest position. For example, with center 120 and radius 100,
         * a touch at (170, 120) lies 50 to the right and is scaled to (220, 120). A touch exactly
         * on the center divides 0 by 0; the NaN distances never win the comparison, so the pointer
         * stays where it is.
         */
        void move(float eventX, float eventY) {
            float centerXY = calculateCenterXY();
            final float x = eventX - centerXY;
            final float y = eventY - centerXY;
            float distance = (float) Math.hypot(x, y);
            // recalculate coordinates
            float radius = calculateMainRadius();
            point = calculateSuitableCoordinates(centerXY + x * radius / distance, centerXY + y * radius / distance);
            setPointerBounds();
            invalidate();
            // fire event about time changing
            if (mListener != null) {
                mListener.onTimeChanged(getHour(), getMinute());
            }
        }

        /**
         * Finds the position for a value and, like a drag, resizes the box, repaints and fires the
         * listener; a value with no position throws.
         */
        void set(int hourOrMinutes) {
            point = getCoordinatesByTime(hourOrMinutes);
            if (point == null) {
                throw new IllegalStateException("Incorrect passed hour or minute: " + String.valueOf(hourOrMinutes));
            }
            setPointerBounds();
            invalidate();
            // fire event about time changing
            if (mListener != null) {
                mListener.onTimeChanged(getHour(), getMinute());
            }
        }

        /**
         * Requires set to have run first: before that, point is a fresh PointF that is not in the
         * map, and the null lookup result would fail on unboxing.
         */
        int get() {
            return coordinates.get(point);
        }

        /**
         * Linear search by value, because the map is keyed by position; values are unique, so the
         * first match is the only one. Integer.equals compares values, not boxes.
         */
        PointF getCoordinatesByTime(Integer hourOrMinutes) {
            for (Map.Entry<PointF, Integer> entry : coordinates.entrySet()) {
                if (entry.getValue().equals(hourOrMinutes)) {
                    return entry.getKey();
                }
            }
            return null;
        }

        /**
         * A square of side twice pointerRadius around point, truncated to ints; it both positions
         * the oval and serves as the touch target.
         */
        void setPointerBounds() {
            int left = (int) (point.x - pointerRadius);
            int right = (int) (point.x + pointerRadius);
            int top = (int) (point.y - pointerRadius);
            int bottom = (int) (point.y + pointerRadius);
            bounds.set(left, top, right, bottom);
            pointer.setBounds(bounds);
        }

        /**
         * Picks the key with the smallest Manhattan distance (|dx| + |dy|) to the projected point;
         * ties keep the first key in HashMap order. With an empty map or NaN input it returns the
         * current point.
         */
        PointF calculateSuitableCoordinates(float x, float y) {
            float distance;
            float minDistance = Float.MAX_VALUE;
            PointF current = point;
            for (PointF point : coordinates.keySet()) {
                distance = Math.abs(x - point.x) + Math.abs(y - point.y);
                if (distance < minDistance) {
                    minDistance = distance;
                    current = point;
                }
            }
            return current;
        }

        /**
         * Draws at the bounds last set by setPointerBounds.
         */
        void draw(Canvas canvas) {
            pointer.draw(canvas);
        }
    }

    // listener
    public interface OnTimeChangeListener {
        /**
         * Receives the hour in 0 to 23 form and the minute 0 to 59, after every pointer set or
         * move and every real AM/PM change.
         */
        void onTimeChanged(int hour, int minute);
    }
}
