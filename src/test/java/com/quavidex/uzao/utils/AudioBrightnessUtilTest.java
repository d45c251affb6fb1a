package com.quavidex.uzao.utils;

import com.quavidex.uzao.Lamp;
import com.quavidex.uzao.Start;
import com.quavidex.uzao.music.PhoneMusic;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class AudioBrightnessUtilTest {

    /**
     * Music frames set the lamp's brightness by tier: quiet 5 %, then 35, 70, 80 and 100 % as the
     * spectrum grows; bars fall one step a frame, and a falling level dims to 15 %.
     */
    @Test
    public void fftFramesSetTheBrightnessByTier() {
        Lamp lamp = new Lamp("C8:FD:19:00:00:01", "Lamp A");
        Start.returningUser(lamp);
        Start.fromLauncher();
        PhoneMusic.idle(0);
        // Twenty quiet frames bring down bars left by earlier music.
        assertEquals(0x0c, brightness(lamp, 0, 20));
        // A magnitude of 7 makes every bar 1 high.
        assertEquals(0x59, brightness(lamp, 7, 1));
        assertEquals(0xb2, brightness(lamp, 14, 1));
        assertEquals(0xcc, brightness(lamp, 21, 1));
        assertEquals(0xff, brightness(lamp, 28, 1));
        assertEquals(0x26, brightness(lamp, 0, 1));
    }

    /** Sends frames of one magnitude for white and gives the last brightness the lamp got. */
    private static int brightness(Lamp lamp, int magnitude, int frames) {
        for (int i = 0; i < frames; i++) {
            AudioBrightnessUtil.setColor(PhoneMusic.fft(magnitude), "ffffff");
        }
        List<String> light = PhoneMusic.light(lamp);
        String last = light.get(light.size() - 1);
        assertEquals(last.substring(5, 7) + last.substring(5, 7) + last.substring(5, 7) + "00", last.substring(5));
        return Integer.parseInt(last.substring(5, 7), 16);
    }
}
