/*
 * Drives the voice-rhythm screen under Robolectric with a fake microphone: open() installs a
 * ShadowAudioRecord source that hands back a steady amplitude every 50 ms, then opens
 * AudioRecordActivity from the music page that PhoneMusic builds. The tests click the start
 * button, poll the lamp's colour frames sent from the recording thread with await(), and use
 * assertStoppedWith() to check that the last frame is SAVED_DIM and that nothing follows it.
 * PhoneVisualizer is shadowed for every test through @Config, and real sleeps for the recording
 * thread alternate with PhoneMusic.idle() between steps.
 */
package com.quavidex.uzao.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.quavidex.uzao.Lamp;
import com.quavidex.uzao.R;
import com.quavidex.uzao.music.MediaManager;
import com.quavidex.uzao.music.PhoneMusic;
import com.quavidex.uzao.utils.SharedPreferencesUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAudioRecord;

import java.util.Arrays;
import java.util.List;

import static com.quavidex.uzao.music.PhoneMusic.idle;
import static com.quavidex.uzao.music.PhoneMusic.light;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = PhoneMusic.PhoneVisualizer.class)
public class AudioRecordActivityTest {
    /**
     * Both tests expect this as the last frame once recording ends, whether by the stop button, by
     * leaving the screen or by a denied microphone, after each test first saves ff0000 with
     * setRGBBright.
     */
    private static final String SAVED_DIM = "ffb2:00000c00";

    /** Job 12: each recorded buffer sets the lamp's brightness, waves animate; stop or leaving restores the colour and the music. */
    @Test
    public void voiceRhythmLightsTheLampToTheVoiceAndRestoresOnStopAndExit() throws Exception {
        Lamp lamp = new Lamp("C8:FD:19:00:00:01", "Lamp A");
        SharedPreferencesUtil.setRGBBright(lamp.address, "ff0000");
        PhoneMusic.library();
        Activity main = PhoneMusic.musicPage(lamp);
        PhoneMusic.play(main, 0);
        ActivityController<AudioRecordActivity> screen = open(main);
        View start = screen.get().findViewById(R.id.tv_start);
        View wave = screen.get().findViewById(R.id.wave_view);
        // Opening voice rhythm has paused the music that play(main, 0) started; the last assertion
        // checks that it resumes after the screen is left.
        assertFalse(MediaManager.getInstance().isPlaying());
        // The centre pixel is still fully transparent (0) because no wave has been drawn yet.
        assertEquals(0, centre(wave));

        // Clearing just before the click means every frame that await() returns here comes from
        // the recording.
        lamp.clearWritten();
        start.performClick();
        assertTrue(start.isSelected());
        for (String frame : await(lamp, 2)) {
            // One of the seven colours at 9 %, the level setAudiofft gives a voice of 67 dB.
            int brightest = 0;
            // Frames are ffb2: followed by hex pairs; i = 5, 7 and 9 read the three pairs after
            // the prefix, so for ffb2:16000000 the pairs are 16, 00 and 00, and the brightest is
            // 0x16.
            for (int i = 5; i < 11; i += 2) {
                brightest = Math.max(brightest, Integer.parseInt(frame.substring(i, i + 2), 16));
            }
            assertEquals(frame, 0x16, brightest);
        }
        idle(1000);
        // About twenty 50 ms buffers later the wave has painted the centre pixel.
        assertNotEquals(0, centre(wave));

        start.performClick();
        assertFalse(start.isSelected());
        assertStoppedWith(lamp, SAVED_DIM);

        idle(100);
        start.performClick();
        // Waits for two frames beyond those already logged, so the restarted recording is known to
        // be sending before the screen is left.
        await(lamp, light(lamp).size() + 2);
        screen.get().findViewById(R.id.home).performClick();
        idle(0);
        // The home click is followed by the full lifecycle, so the restore on leaving is checked
        // only after the screen is destroyed.
        screen.pause().stop().destroy();
        assertStoppedWith(lamp, SAVED_DIM);
        assertTrue(MediaManager.getInstance().isPlaying());
    }

    /** Microphone denied: the button stays off, the saved colour is written back, nothing is recorded. */
    @Test
    public void voiceRhythmDeniedTheMicrophoneRecordsNothing() throws Exception {
        Lamp lamp = new Lamp("C8:FD:19:00:00:01", "Lamp A");
        SharedPreferencesUtil.setRGBBright(lamp.address, "ff0000");
        Activity main = PhoneMusic.musicPage(lamp);
        // Denying RECORD_AUDIO makes the start click ask for it, and that request shows up as an
        // activity started for result.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.RECORD_AUDIO);
        Activity voice = open(main).get();
        lamp.clearWritten();
        voice.findViewById(R.id.tv_start).performClick();
        Intent request = shadowOf(voice).peekNextStartedActivityForResult().intent;
        Intent data = new Intent();
        // These extras are the shape of the system's permission answer; delivering them as the
        // request's result makes the screen see the microphone refused.
        data.putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", new String[]{Manifest.permission.RECORD_AUDIO});
        data.putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", new int[]{PackageManager.PERMISSION_DENIED});
        shadowOf(voice).receiveResult(request, Activity.RESULT_OK, data);
        idle(0);
        assertFalse(voice.findViewById(R.id.tv_start).isSelected());
        assertStoppedWith(lamp, SAVED_DIM);
        // Only one frame since clearWritten, the restored one, so no buffer was turned into a
        // colour.
        assertEquals(1, light(lamp).size());
    }

    /** Opens voice rhythm from the music page; the microphone hears a steady voice (amplitude 700), a buffer every 50 ms. */
    private static ActivityController<AudioRecordActivity> open(Activity main) {
        // The source has to be set before the activity is built so that its recorder reads from
        // it; each read fills the whole requested range with 700.
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInShortArray(short[] buffer, int offset, int size, boolean blocking) {
                Arrays.fill(buffer, offset, offset + size, (short) 700);
                try {
                    Thread.sleep(50);
                } catch (InterruptedException e) {
                    // Sets the interrupt flag again so the recording thread can still see that it
                    // was asked to stop.
                    Thread.currentThread().interrupt();
                }
                // Reporting the full size tells the reader that every read was complete.
                return size;
            }
        });
        idle(100);
        main.findViewById(R.id.img_voice_start).performClick();
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        return Robolectric.buildActivity(AudioRecordActivity.class, intent).setup();
    }

    /** Waits, up to 3 s, for the recording thread to have sent the lamp n colour frames. */
    private static List<String> await(Lamp lamp, int n) throws InterruptedException {
        // 150 rounds of 20 ms give the 3 s limit; the loop stops as soon as n frames exist.
        for (int i = 0; i < 150 && light(lamp).size() < n; i++) {
            Thread.sleep(20);
        }
        // Asserts at least n, not exactly n, because the recording thread may have sent more
        // during the last sleep.
        assertTrue(light(lamp).size() >= n);
        return light(lamp);
    }

    /** The last colour frame is this one, and 300 ms later (six buffers) no other has come. */
    private static void assertStoppedWith(Lamp lamp, String frame) throws InterruptedException {
        List<String> before = light(lamp);
        assertEquals(frame, before.get(before.size() - 1));
        // 300 ms of real time covers six 50 ms buffers, so a still-running recording would have
        // added frames.
        Thread.sleep(300);
        assertEquals(before, light(lamp));
    }

    private static int centre(View view) {
        // createBitmap throws on a width or height of 0, so the view must already be laid out when
        // this is called.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap.getPixel(view.getWidth() / 2, view.getHeight() / 2);
    }
}
