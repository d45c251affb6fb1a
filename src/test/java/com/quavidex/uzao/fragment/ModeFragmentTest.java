package com.quavidex.uzao.fragment;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.support.v4.content.ContextCompat;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.SeekBar;

import com.quavidex.uzao.Finger;
import com.quavidex.uzao.Lamp;
import com.quavidex.uzao.R;
import com.quavidex.uzao.Start;
import com.quavidex.uzao.activity.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ModeFragmentTest {
    private Lamp lamp;
    private Activity main;

    @Before
    public void modePage() {
        lamp = new Lamp("C8:FD:19:00:00:01", "Lamp A");
        Start.returningUser(lamp);
        main = Start.fromLauncher();
        main.findViewById(R.id.rb_mode).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Job 8: a gradient cell writes its fade frame (B5 pattern 01 speed 5B) to ffb5 and again every
     * 10 s, the speed bar resends it at the new speed, and a cool cell writes the horse-race frame
     * (10 04 n -sum) and ends the repeats.
     */
    @Test
    public void gradientCellRepeatsSpeedBarResendsCoolCellSendsHorseRace() {
        tap(R.id.gridView, 1);
        assertEquals("[ffb5:b51001075b]", effects().toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertEquals("[ffb5:b51001075b, ffb5:b51001075b]", effects().toString());

        drag(R.id.seekBar_speed);
        assertEquals(3, effects().size());
        assertEquals("ffb5:b510010a5b", effects().get(2));

        tab(2);
        tap(R.id.gridView_cool, 3);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20));
        assertEquals(4, effects().size());
        assertEquals("ffb5:100404e8", effects().get(3));
    }

    /** Each speed bar resends only its own effect: after a strobe cell the flash bar does, the gradient bar does not. */
    @Test
    public void eachSpeedBarResendsOnlyItsOwnEffect() {
        tab(1);
        tap(R.id.gridView_strobe, 0);
        drag(R.id.seekBar_flashspeed);
        assertEquals("[ffb5:b5fe02035b, ffb5:b5fe02065b]", effects().toString());
        tab(0);
        drag(R.id.seekBar_speed);
        assertEquals(2, effects().size());
    }

    /** A closed mode page recycles only the bitmaps of its own cool frames, not the ones the resources share. */
    @Test
    public void closedModePageLeavesTheSharedBitmapsUsable() {
        Robolectric.buildActivity(MainActivity.class).setup().pause().stop().destroy();
        Drawable frame = ContextCompat.getDrawable(main, R.drawable.co_scene_1_1);
        assertFalse(((BitmapDrawable) frame).getBitmap().isRecycled());
    }

    private void tab(int position) {
        ((ViewGroup) main.findViewById(R.id.tab_mode)).getChildAt(position).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void tap(int gridId, int position) {
        GridView grid = main.findViewById(gridId);
        grid.performItemClick(grid.getChildAt(position), position, grid.getItemIdAtPosition(position));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Drags the bar's thumb from the middle to the slow end (progress 0). */
    private void drag(int barId) {
        SeekBar bar = main.findViewById(barId);
        Finger.drag(bar, bar.getWidth() / 2f, bar.getHeight() / 2f, 0, bar.getHeight() / 2f);
        assertEquals(0, bar.getProgress());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The effect frames written to ffb5 (the authentication frame left out). */
    private List<String> effects() {
        List<String> frames = new ArrayList<>();
        for (String frame : lamp.written()) {
            if (frame.startsWith("ffb5:") && !frame.equals("ffb5:d3013d")) {
                frames.add(frame);
            }
        }
        return frames;
    }
}
