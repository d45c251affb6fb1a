/*
 * Renders custom views from the base library and the app off-screen, then checks their pixels,
 * focus and touch handling under Robolectric. Attribute sets built with Robolectric take the place
 * of XML, so each view's styled constructor can be driven with chosen values. The draw helper
 * measures exactly, lays the view out at the origin and paints it into a bitmap whose pixels are
 * read at chosen points. The marquee and seek-bar tests use a launched activity, because focus and
 * touch need a host.
 */
package com.quavidex.uzao.library;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.quavidex.baselibrary.widget.CircularColor;
import com.quavidex.baselibrary.widget.CustomSeekBar;
import com.quavidex.baselibrary.widget.MarqueeTextView;
import com.quavidex.uzao.R;
import com.quavidex.uzao.Start;
import com.quavidex.uzao.widget.CircularImage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LibraryWidgetsTest {

    /** CircularColor draws a circle of its radius in its colour at its centre; a new colour redraws it. */
    @Test
    public void circularColorDrawsItsCircleInItsColour() {
        Context app = RuntimeEnvironment.getApplication();
        // Sizes given in px pass straight through whatever the screen density is, so pixel
        // positions can be predicted.
        AttributeSet attrs = Robolectric.buildAttributeSet()
                .addAttribute(com.quavidex.baselibrary.R.attr.circular_color_radius, "20px")
                .addAttribute(com.quavidex.baselibrary.R.attr.circular_color_color, "#ff00c853").build();
        CircularColor circle = new CircularColor(app, attrs);
        Bitmap drawn = draw(circle, 100, 100);
        assertEquals(0xff00c853, drawn.getPixel(50, 50));
        // With the centre at (50,50) and radius 20, the point (50,33) lies 17 px from the centre
        // and is inside, while (50,27) lies 23 px away and is outside.
        assertEquals(0xff00c853, drawn.getPixel(50, 33));
        assertEquals(Color.TRANSPARENT, drawn.getPixel(50, 27));
        assertEquals(Color.TRANSPARENT, drawn.getPixel(0, 0));
        // Setting a new colour must change the next drawing, with no new layout needed.
        circle.setPaintColor(Color.BLUE);
        assertEquals(Color.BLUE, draw(circle, 100, 100).getPixel(50, 50));

        // Without attributes: black, with the library's default radius.
        int radius = app.getResources().getDimensionPixelSize(com.quavidex.baselibrary.R.dimen.circular_color_radius);
        drawn = draw(new CircularColor(app), 100, 100);
        // Probing 2 px inside and 2 px outside the top of the default circle checks its size
        // without depending on edge antialiasing.
        assertEquals(Color.BLACK, drawn.getPixel(50, 50 - radius + 2));
        assertEquals(Color.TRANSPARENT, drawn.getPixel(50, 50 - radius - 2));
    }

    /** CircularImage shows its picture through a round mask, or a rounded rect with its corner radii. */
    @Test
    public void circularImageShowsItsPictureThroughItsMask() {
        Context app = RuntimeEnvironment.getApplication();
        CircularImage round = new CircularImage(app);
        // A ColorDrawable fills its whole bounds, so every shown pixel is red and every
        // transparent pixel was cut by the mask.
        round.setImageDrawable(new ColorDrawable(Color.RED));
        Bitmap drawn = draw(round, 100, 100);
        assertEquals(Color.RED, drawn.getPixel(50, 50));
        // (50,2) lies 48 px from the centre, inside the 50 px circle of a 100 px square; (8,8)
        // lies about 59 px away and is cut.
        assertEquals(Color.RED, drawn.getPixel(50, 2));
        assertEquals(Color.TRANSPARENT, drawn.getPixel(0, 0));
        assertEquals(Color.TRANSPARENT, drawn.getPixel(8, 8));

        // The round mask is turned off and 20 px corner radii are given, so the mask becomes a
        // rounded rectangle.
        AttributeSet attrs = Robolectric.buildAttributeSet()
                .addAttribute(R.attr.isCircular, "false")
                .addAttribute(R.attr.cornerRadiusX, "20px")
                .addAttribute(R.attr.cornerRadiusY, "20px").build();
        CircularImage rounded = new CircularImage(app, attrs);
        rounded.setImageDrawable(new ColorDrawable(Color.RED));
        drawn = draw(rounded, 100, 100);
        // (8,8) lies 17 px from the corner arc's centre at (20,20), inside the 20 px radius; (0,0)
        // lies about 28 px away and is cut, as is (99,99) from (80,80); (2,50) is on a straight
        // side.
        assertEquals(Color.RED, drawn.getPixel(8, 8));
        assertEquals(Color.RED, drawn.getPixel(2, 50));
        assertEquals(Color.TRANSPARENT, drawn.getPixel(0, 0));
        assertEquals(Color.TRANSPARENT, drawn.getPixel(99, 99));
    }

    /** MarqueeTextView counts as focused while another view holds the focus, so its marquee keeps running. */
    @Test
    public void marqueeTextViewStaysFocusedWhileAnotherViewHasFocus() {
        Activity host = Start.fromLauncher();
        LinearLayout page = new LinearLayout(host);
        TextView marquee = new MarqueeTextView(host);
        marquee.setSingleLine(true);
        marquee.setEllipsize(TextUtils.TruncateAt.MARQUEE);
        marquee.setText("A song title far too long to fit on one line of this small screen");
        page.addView(marquee, new LinearLayout.LayoutParams(200, 40));
        EditText input = new EditText(host);
        page.addView(input);
        host.setContentView(page);
        // Real focus goes to the EditText, so the marquee's true isFocused answer cannot come from
        // actually holding focus.
        input.requestFocus();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(input.isFocused());
        assertTrue(marquee.isFocused());
    }

    /** With interception on, a drag from the thumb ends tracking when the finger lifts. */
    @Test
    public void customSeekBarStopsTrackingOnLiftWhileIntercepting() {
        CustomSeekBar bar = new CustomSeekBar(Start.fromLauncher());
        // Touch interception is turned on before any event arrives.
        bar.interceptAction(true);
        final boolean[] stopped = {false};
        bar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                stopped[0] = true;
            }
        });
        // Drawing at 300×40 lays the bar out, so the thumb has real bounds to aim the touch at.
        draw(bar, 300, 40);
        Rect thumb = bar.getThumb().getBounds();
        float x = thumb.exactCenterX();
        float y = thumb.exactCenterY();
        // The touch starts on the thumb's centre with times 0, 10 and 20 ms; the bar's own
        // onTouchEvent is called directly, with no dispatch.
        bar.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        // A drag 100 px to the right, with the bar expected to stay pressed during the drag.
        bar.onTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, x + 100, y, 0));
        assertTrue(bar.isPressed());
        // Lifting the finger must call the stop-tracking listener and clear the pressed state.
        bar.onTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, x + 100, y, 0));
        assertTrue(stopped[0]);
        assertFalse(bar.isPressed());
    }

    /**
     * EXACTLY specs force the given size whatever the view asks for; layout puts it at (0,0), and
     * it is painted into a new ARGB bitmap that stays transparent wherever nothing is drawn.
     */
    private static Bitmap draw(View view, int width, int height) {
        view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, width, height);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }
}
