package com.quavidex.uzao.music;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.widget.SeekBar;
import android.widget.TextView;

import com.quavidex.uzao.Finger;
import com.quavidex.uzao.Lamp;
import com.quavidex.uzao.R;
import com.quavidex.uzao.fragment.MusicFragment;
import com.quavidex.uzao.utils.SharedPreferencesUtil;
import com.quavidex.uzao.utils.TimeFormat;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.List;

import static com.quavidex.uzao.music.PhoneMusic.capture;
import static com.quavidex.uzao.music.PhoneMusic.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = PhoneMusic.PhoneVisualizer.class)
public class MusicPageTest {

    /** Job 9: the music page plays, pauses, steps, seeks, shows the song and lights the lamp to the music. */
    @Test
    public void musicPageFollowsThePlayerAndLightsTheLampToTheMusic() {
        Lamp lamp = new Lamp("C8:FD:19:00:00:01", "Lamp A");
        SharedPreferencesUtil.setRGBBright(lamp.address, "ff0000");
        PhoneMusic.library();
        Activity main = PhoneMusic.musicPage(lamp);
        PhoneMusic.play(main, 0);
        idle(3000);
        assertEquals("Alpha\nAnn", title(main));
        assertTrue(main.findViewById(R.id.img_play).isSelected());
        SeekBar bar = main.findViewById(R.id.music_seekbar);
        assertEquals(125, bar.getMax());
        assertEquals(3, bar.getProgress());
        assertEquals("00:03", text(main, R.id.tv_startime));
        assertEquals("02:05", text(main, R.id.tv_endtime));

        // The page passes every other frame on (from the third): quiet music dims the saved colour
        // to 5 % (frames are g, b, r, w), loud music lights it fully.
        capture(0, 41);
        List<String> light = PhoneMusic.light(lamp);
        assertEquals("ffb2:00000c00", light.get(light.size() - 1));
        lamp.clearWritten();
        capture(127, 2);
        assertEquals(Arrays.asList("ffb2:0000ff00"), PhoneMusic.light(lamp));

        // Paused: the lamp dims at once, and the music's frames keep it at the low level.
        lamp.clearWritten();
        main.findViewById(R.id.img_play).performClick();
        idle(100);
        assertFalse(MediaManager.getInstance().isPlaying());
        assertFalse(main.findViewById(R.id.img_play).isSelected());
        capture(127, 3);
        assertEquals(Arrays.asList("ffb2:00000500", "ffb2:00000c00", "ffb2:00000c00"), PhoneMusic.light(lamp));

        main.findViewById(R.id.img_play).performClick();
        idle(100);
        main.findViewById(R.id.img_pre).performClick();
        idle(200);
        assertEquals("Charlie\nCy", title(main));
        assertTrue(MediaManager.getInstance().isPlaying());
        main.findViewById(R.id.img_next).performClick();
        idle(200);
        assertEquals("Alpha\nAnn", title(main));

        // The user drags the bar to the middle; a second later the player is a second further.
        Finger.drag(bar, bar.getWidth() * 0.1f, bar.getHeight() / 2f, bar.getWidth() / 2f, bar.getHeight() / 2f);
        int dragged = bar.getProgress();
        assertTrue(dragged > 50 && dragged < 75);
        idle(1000);
        assertEquals(dragged + 1, bar.getProgress());
        assertEquals(TimeFormat.timeFormat(dragged + 1), text(main, R.id.tv_startime));
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static String title(Activity main) {
        for (Fragment page : ((AppCompatActivity) main).getSupportFragmentManager().getFragments()) {
            if (page instanceof MusicFragment) {
                return ((TextView) page.getView().findViewById(R.id.tv_title)).getText().toString();
            }
        }
        throw new AssertionError("no music page");
    }
}
