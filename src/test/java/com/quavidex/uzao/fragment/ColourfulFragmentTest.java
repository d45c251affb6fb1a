/*
 * Tests that each colour control writes the same ffb2 colour frame to both connected lamps, and
 * that the colour is stored per lamp. The palette is hit by drawing it to a bitmap and tapping
 * where red appears. The disk, brightness bar and power box are driven with Finger. Each check
 * reads the last ffb2 frame of a lamp, and at the end both lamps' whole ffb2 histories must match.
 */
package com.quavidex.uzao.fragment;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.os.Looper;
import android.view.View;
import android.widget.SeekBar;

import com.quavidex.uzao.Finger;
import com.quavidex.uzao.Lamp;
import com.quavidex.uzao.R;
import com.quavidex.uzao.Start;
import com.quavidex.uzao.ble.BleManager;
import com.quavidex.uzao.utils.SharedPreferencesUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ColourfulFragmentTest {

    /**
     * Job 7: a palette colour, the disk, the brightness bar and the power box each write the colour
     * (r, g, b as the lamp takes them: g, b, r, 0) to ffb2 of both connected lamps; the colour is
     * saved per lamp and is what the power box turns back on.
     */
    @Test
    public void eachControlSendsTheColourToEveryConnectedLamp() {
        Lamp a = new Lamp("C8:FD:19:00:00:01", "Lamp A");
        Lamp b = new Lamp("C8:FD:19:00:00:02", "Lamp B");
        Start.returningUser(a, b);
        Activity main = Start.fromLauncher();
        // Waits until both lamps are connected, so that every later frame goes to two lamps.
        Start.until(new Start.Check() {
            public boolean done() {
                return BleManager.getInstance().getConnectedNum() == 2;
            }
        });
        // The page shows: the stored colour is sent again after 150 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        a.clearWritten();
        b.clearWritten();

        View palette = main.findViewById(R.id.color_select);
        Point red = find(palette, 0xFFFF0000);
        Finger.tap(palette, red.x, red.y);
        // Red ff0000 goes out as g, b, r, 0, which is 00, 00, ff, 00, giving 0000ff00.
        assertEquals("ffb2:0000ff00", last(a));
        assertEquals("ff0000", SharedPreferencesUtil.getRGBBright(b.address));

        View disk = main.findViewById(R.id.colorPickerDisk);
        // A tap on the left edge at mid-height is expected to give cyan 00ffff, sent as ffff0000.
        Finger.tap(disk, 0, disk.getHeight() / 2f);
        assertEquals("ffb2:ffff0000", last(a));
        assertEquals("00ffff", SharedPreferencesUtil.getRGBBright(a.address));
        assertEquals("00ffff", SharedPreferencesUtil.getRGBBright(b.address));

        SeekBar brightness = main.findViewById(R.id.seekBar_brightness);
        // Drags from the right end of the bar to its middle, so the progress ends below 100.
        Finger.drag(brightness, brightness.getWidth() - 1, brightness.getHeight() / 2f,
                brightness.getWidth() / 2f, brightness.getHeight() / 2f);
        // Runs the work posted within 100 ms, so the brightness frame is written before it is
        // read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertTrue(brightness.getProgress() < 100);
        // Truncates 255 times progress over 100: at progress 50 this is 127.5, so 127, 0x7f,
        // giving ffb2:7f7f0000, where only green and blue are lit.
        int level = (int) (0xff * (brightness.getProgress() / 100f));
        String cyan = String.format("ffb2:%02x%02x0000", level, level);
        assertEquals(cyan, last(a));

        View power = main.findViewById(R.id.cb_power);
        power.performClick();
        // Off sends all four bytes as zero.
        assertEquals("ffb2:00000000", last(a));
        power.performClick();
        // Turning back on restores the dimmed cyan, not full brightness.
        assertEquals(cyan, last(a));
        // Both lamps must have received the same ffb2 frames in the same order.
        assertEquals(colours(a), colours(b));
    }

    /** The centre of the first patch of the colour in the view as drawn. */
    private static Point find(View view, int colour) {
        // ARGB_8888 keeps the full colour, so getPixel can be compared exactly with 0xFFFF0000.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        int sumX = 0;
        int sumY = 0;
        int count = 0;
        for (int y = 0; y < bitmap.getHeight(); y++) {
            for (int x = 0; x < bitmap.getWidth(); x++) {
                // Only exact matches count, so blended edge pixels are left out.
                if (bitmap.getPixel(x, y) == colour) {
                    sumX += x;
                    sumY += y;
                    count++;
                }
            }
        }
        // Averages all matching pixels, which is the patch's centre only when the colour forms one
        // patch; if no pixel matches, count is 0 and the division throws ArithmeticException.
        return new Point(sumX / count, sumY / count);
    }

    /**
     * Keeps the frames in the order written, which the last lookup and the comparison of lists
     * rely on.
     */
    private static List<String> colours(Lamp lamp) {
        List<String> frames = new ArrayList<>();
        for (String frame : lamp.written()) {
            if (frame.startsWith("ffb2:")) {
                frames.add(frame);
            }
        }
        return frames;
    }

    /**
     * Throws if the lamp has no ffb2 frame.
     */
    private static String last(Lamp lamp) {
        List<String> frames = colours(lamp);
        return frames.get(frames.size() - 1);
    }
}
