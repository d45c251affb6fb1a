/*
 * Tests the music-flash switch on the speed page, which opens from the music page's more button.
 * The test toggles the switch and reads SharedPreferencesUtil after each click. It then closes and
 * reopens the page to check the stored state, and finally plays music and captures frames to see
 * what the lamp is sent.
 */
package com.quavidex.uzao.activity;

import android.app.Activity;

import com.quavidex.baselibrary.widget.SwitchView;
import com.quavidex.uzao.Lamp;
import com.quavidex.uzao.R;
import com.quavidex.uzao.Start;
import com.quavidex.uzao.music.PhoneMusic;
import com.quavidex.uzao.utils.SharedPreferencesUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = PhoneMusic.PhoneVisualizer.class)
public class SpeedActivityTest {

    /** Job 11: the music-flash switch shows the stored state and stores each toggle; off, the lamp no longer follows the music. */
    @Test
    public void musicFlashSwitchIsStoredAndReadBack() {
        Lamp lamp = new Lamp("C8:FD:19:00:00:01", "Lamp A");
        PhoneMusic.library();
        Activity main = PhoneMusic.musicPage(lamp);
        SwitchView flash = open(main);
        // With fresh preferences the switch starts on.
        assertTrue(flash.isOpened());
        flash.performClick();
        assertFalse(SharedPreferencesUtil.isChecked());
        flash.performClick();
        assertTrue(SharedPreferencesUtil.isChecked());
        // The third click leaves the switch off; closing and reopening the page shows that the
        // fresh page reads the stored value.
        flash.performClick();
        flash.getRootView().findViewById(R.id.tv_close_music).performClick();
        assertFalse(open(main).isOpened());

        // Music plays, but with the switch off its frames keep the lamp at the low level.
        PhoneMusic.play(main, 0);
        // Clears the earlier frames so that only those caused by the capture are compared.
        lamp.clearWritten();
        PhoneMusic.capture(127, 3);
        // One ffb2 frame comes from each of the three captured frames, and all three are the same.
        assertEquals(Arrays.asList("ffb2:0c0c0c00", "ffb2:0c0c0c00", "ffb2:0c0c0c00"), PhoneMusic.light(lamp));
    }

    private static SwitchView open(Activity main) {
        // Runs the main-looper work due in the next 100 ms before the click on the more button.
        PhoneMusic.idle(100);
        main.findViewById(R.id.img_more).performClick();
        // Start.next hands back the activity that the click started, which is the speed page.
        Activity speed = Start.next();
        return speed.findViewById(R.id.sv_flash_switch);
    }
}
