/*
 * Builds each custom control from an attribute set and checks that its getters return the parsed
 * values. It then renders the control into a bitmap and samples pixels to confirm the attributes
 * are used when drawing. Native graphics make drawing real, and the mdpi qualifier makes one dp
 * equal one pixel, so sizes in dp can be asserted as pixel counts. The button and the switch also
 * receive a synthetic tap, and their listeners record what they report.
 */
package com.dalroza.zasovin.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.dalroza.zasovin.workout.AppTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Job 13: the three controls read their layout attributes through the pinned ids of widget/R,
 * draw with them, and the button and the switch answer a touch.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "mdpi")
public class WidgetControlsTest extends AppTest {

    private final Context mContext = RuntimeEnvironment.getApplication();

    /** Lays the view out at the given size, or its own if 0, and reads one drawn pixel. */
    private static int pixel(View view, int width, int height, int x, int y) {
        // A width of 0 makes both dimensions UNSPECIFIED, so the view takes its own measured size.
        // Any other width makes both EXACTLY, using the given height.
        int mode = width == 0 ? View.MeasureSpec.UNSPECIFIED : View.MeasureSpec.EXACTLY;
        view.measure(View.MeasureSpec.makeMeasureSpec(width, mode),
                View.MeasureSpec.makeMeasureSpec(height, mode));
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        // The bitmap matches the measured size, so x and y are in the view's own coordinates and
        // must lie inside it.
        Bitmap bitmap = Bitmap.createBitmap(view.getMeasuredWidth(), view.getMeasuredHeight(),
                Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap.getPixel(x, y);
    }

    private static void touch(View view) {
        // A down and an up at the same point (5, 5), 10 ms apart, form a tap near the view's
        // top-left corner.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 5, 5, 0));
    }

    @Test
    public void controlsReadTheirAttributesDrawAndAnswerATouch() {
        ConfettiActionButton button = new ConfettiActionButton(mContext, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.confettiColor, "#FF112233")
                .addAttribute(R.attr.confettiType, "mini")
                .addAttribute(R.attr.confettiElevation, "4dp")
                .addAttribute(R.attr.confettiIcon, "@drawable/ic_add")
                .addAttribute(R.attr.confettiLift, "true")
                .build());
        assertEquals(0xFF112233, button.getConfettiColor());
        assertEquals(ConfettiActionButton.TYPE_MINI, button.getConfettiType());
        assertEquals(4, button.getConfettiElevation());
        assertNotNull(button.getConfettiIconDrawable());
        assertTrue(button.getConfettiLift());
        // Mini: 40dp, with room for the 4dp elevation and the default 3dp lift on both sides.
        assertEquals(0xFF112233, pixel(button, 0, 0, 22, 6));
        // The width is the 40dp circle plus 4 and 3 on each side: 40 + 2 * (4 + 3) = 54.
        assertEquals(54, button.getMeasuredWidth());
        final List<String> events = new ArrayList<>();
        button.setOnClickListener(v -> events.add("click"));
        button.setOnCheckedChangeListener((b, checked) -> events.add("checked " + checked));
        touch(button);
        button.toggle();
        // The tap reports only a click, with no checked change. toggle then flips the button from
        // unchecked to checked, which is reported as true.
        assertEquals("[click, checked true]", events.toString());
        // Toggling to checked leaves the reported elevation at 4.
        assertEquals(4, button.getConfettiElevation());

        ProgressBar progress = new ProgressBar(mContext, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.maxValue, "4")
                .addAttribute(R.attr.currentValue, "1")
                .addAttribute(R.attr.progressColor, "#FF00FF00")
                .addAttribute(R.attr.restColor, "#FF0000FF")
                .build());
        assertEquals(4f, progress.getMaxValue(), 0f);
        assertEquals(1f, progress.getCurrentValue(), 0f);
        // One of four gives 1 / 4 = 25 percent.
        assertEquals(25, progress.getProgressPercentage());
        // In a 100px bar, 25 percent fills the first 25px, so x 20 shows the progress colour and x
        // 30 the rest colour.
        assertEquals(0xFF00FF00, pixel(progress, 100, 10, 20, 5));
        assertEquals(0xFF0000FF, pixel(progress, 100, 10, 30, 5));

        Switch toggle = new Switch(mContext, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.switchType, "vertical")
                .addAttribute(R.attr.switchColor, "#FFFF0000")
                .addAttribute(R.attr.backgroundColor, "#FF00FF00")
                .addAttribute(R.attr.switchChecked, "true")
                .addAttribute(R.attr.switchEnabled, "true")
                .build());
        assertEquals(Switch.VERTICAL, toggle.getType());
        assertTrue(toggle.isChecked());
        // Vertical, 24dp by 48dp: checked puts the knob at the top, over the track.
        assertEquals(0xFFFF0000, pixel(toggle, 0, 0, 12, 12));
        assertEquals(0xFF00FF00, pixel(toggle, 0, 0, 12, 40));
        assertEquals(24, toggle.getMeasuredWidth());
        final List<Boolean> switched = new ArrayList<>();
        toggle.setListener(switched::add);
        touch(toggle);
        // The tap turns the checked switch off, and the knob moves to the bottom, so its colour
        // now appears at y 40.
        assertFalse(toggle.isChecked());
        assertEquals(0xFFFF0000, pixel(toggle, 0, 0, 12, 40));
        toggle.setEnabled(false);
        touch(toggle);
        // Only the first tap was reported: once the switch was disabled, the second tap changed
        // nothing the listener saw.
        assertEquals("[false]", switched.toString());
    }

    @Test
    public void buttonListenerSeesNewStateAndBarDrawsDefaultsAndSegmentsInItsOwnBounds() {
        ConfettiActionButton button = new ConfettiActionButton(mContext, null);
        final List<Boolean> seen = new ArrayList<>();
        button.setOnCheckedChangeListener((b, checked) -> {
            // The listener reads the button's state rather than the argument, so [true] shows the
            // state is already updated when it runs. Calling setChecked again with the same value
            // added no second entry.
            seen.add(b.isChecked());
            b.setChecked(checked);
        });
        button.setChecked(true);
        assertEquals("[true]", seen.toString());

        // No colour attributes: the defaults are opaque.
        ProgressBar progress = new ProgressBar(mContext, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.maxValue, "4")
                .addAttribute(R.attr.currentValue, "1")
                .build());
        // Without colour attributes, the same 25 percent split is drawn with the default progress
        // and rest colours.
        assertEquals(0xFF66BB00, pixel(progress, 100, 10, 20, 5));
        assertEquals(0xFFA5D6A7, pixel(progress, 100, 10, 30, 5));

        // Infinity mode in a bar that stands 50px from its parent's left: after one redraw of
        // 30px the head segment covers the bar's own first 30px.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout frame = new FrameLayout(activity);
        ProgressBar bar = new ProgressBar(mContext, Robolectric.buildAttributeSet().build());
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(100, 10);
        params.leftMargin = 50;
        frame.addView(bar, params);
        activity.setContentView(frame);
        // Runs the pending layout so the bar's position in the frame is known.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(50, bar.getLeft());
        // The overrides fix the speed, the segment shape, a segment width of 40 and a gap width of
        // 20, so the drawn result does not depend on display metrics.
        bar.imitateProgress(new ProgressBar.ProgressAnimator() {
            @Override protected float calculateProgressSpeed(DisplayMetrics displayMetrics) {
                return 2000;
            }

            @Override protected ShapeDrawable getSegmentShape() {
                ShapeDrawable shape = new ShapeDrawable(new RectShape());
                shape.getPaint().setColor(0xFFFF0000);
                return shape;
            }

            @Override protected int calculateSegmentWidth() {
                return 40;
            }

            @Override protected int calculateIntervalWidth() {
                return 20;
            }
        });
        // Lets the posted animation work run before the bar is drawn.
        shadowOf(Looper.getMainLooper()).idle();
        Bitmap bitmap = Bitmap.createBitmap(100, 10, Bitmap.Config.ARGB_8888);
        // The bitmap has the bar's own size, so x 10 falls inside the 30px head segment and x 40
        // falls past it, where the rest colour shows.
        bar.draw(new Canvas(bitmap));
        assertEquals(0xFFFF0000, bitmap.getPixel(10, 5));
        assertEquals(0xFFA5D6A7, bitmap.getPixel(40, 5));
    }
}
