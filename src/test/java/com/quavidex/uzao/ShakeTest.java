package com.quavidex.uzao;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.MediaPlayer;
import android.os.Looper;

import com.quavidex.uzao.activity.MainActivity;
import com.quavidex.uzao.activity.SplashActivity;
import com.quavidex.uzao.utils.Constants;
import com.quavidex.uzao.utils.SharedPreferencesUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ShakeTest {
    /** The seven preset colours as the lamp receives them at full brightness. */
    private static final List<String> SEVEN = Arrays.asList("ffb2:ff00ff00", "ffb2:0000ff00", "ffb2:00ff0000",
            "ffb2:ff000000", "ffb2:ffff0000", "ffb2:00ffff00", "ffb2:7a00ff00");

    private final Application app = RuntimeEnvironment.getApplication();
    private final Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
    /** The shake sounds made so far. */
    private final List<ShadowMediaPlayer> sounds = new ArrayList<>();

    @Before
    public void shakeSoundIsKnown() {
        // MediaPlayer.create(context, R.raw.shake) opens this address.
        DataSource shake = DataSource.toDataSource("android.resource://" + app.getPackageName() + "/" + R.raw.shake);
        ShadowMediaPlayer.addMediaInfo(shake, new ShadowMediaPlayer.MediaInfo(300, 0));
        ShadowMediaPlayer.setCreateListener(new ShadowMediaPlayer.CreateListener() {
            @Override
            public void onCreate(MediaPlayer player, ShadowMediaPlayer shadow) {
                sounds.add(shadow);
            }
        });
    }

    /** Job 14: a shake in random mode sends a colour and plays the sound; shakes in the next 1.5 s are ignored. */
    @Test
    public void shakeSendsARandomColourAndPlaysTheSound() throws Exception {
        Lamp lamp = new Lamp("C8:FD:19:00:00:01", "Lamp A");
        SharedPreferencesUtil.setShakeType(Constants.SHAKE_RANDOM);
        start(lamp);
        lamp.awaitConnectFrames();
        lamp.clearWritten();

        shake();
        assertEquals(Constants.RANDOM, lastBroadcast());
        assertEquals(1, lamp.written().size());
        assertTrue(lamp.written().get(0).matches("ffb2:[0-9a-f]{6}00"));
        assertEquals(1, sounds.size());
        assertEquals(R.raw.shake, sounds.get(0).getSourceResId());
        assertEquals(ShadowMediaPlayer.State.STARTED, sounds.get(0).getState());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        shake();
        assertEquals(1, lamp.written().size());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        shake();
        assertEquals(2, lamp.written().size());
        // The earlier sound is let go before the next one plays.
        assertEquals(ShadowMediaPlayer.State.END, sounds.get(0).getState());
        assertEquals(ShadowMediaPlayer.State.STARTED, sounds.get(1).getState());
    }

    /** Seven-colour mode sends one of the seven presets; mode none sends and plays nothing. */
    @Test
    public void shakeModesChooseWhatIsSent() throws Exception {
        Lamp lamp = new Lamp("C8:FD:19:00:00:02", "Lamp B");
        SharedPreferencesUtil.setShakeType(Constants.SHAKE_SEVEN);
        start(lamp);
        lamp.awaitConnectFrames();
        lamp.clearWritten();
        shake();
        assertEquals(Constants.SEVEN_COLOR, lastBroadcast());
        assertEquals(1, lamp.written().size());
        assertTrue(lamp.written().get(0), SEVEN.contains(lamp.written().get(0)));

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        SharedPreferencesUtil.setShakeType(Constants.SHAKE_NONE);
        int broadcasts = shadowOf(app).getBroadcastIntents().size();
        shake();
        assertEquals(broadcasts, shadowOf(app).getBroadcastIntents().size());
        assertEquals(1, lamp.written().size());
        assertEquals(1, sounds.size());
    }

    /**
     * The shake threshold: readings under 70 ms apart are skipped, and a change in acceleration
     * counts as a shake from 3000 (m/s² per ms x 10000).
     */
    @Test
    public void onlyAQuickEnoughChangeIsAShake() {
        SharedPreferencesUtil.setShakeType(Constants.SHAKE_RANDOM);
        start();
        int broadcasts = shadowOf(app).getBroadcastIntents().size();
        reading(0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        reading(25); // 25 in 100 ms: 2500
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        reading(60); // 35 in 50 ms, but too soon after the last reading
        assertEquals(broadcasts, shadowOf(app).getBroadcastIntents().size());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        reading(60); // 35 in 100 ms: 3500
        assertEquals(Constants.RANDOM, lastBroadcast());
    }

    /** Shakes count only while exactly one screen is started: not while two are, nor in the background. */
    @Test
    public void shakesCountOnlyWithOneScreenStarted() {
        SharedPreferencesUtil.setShakeType(Constants.SHAKE_RANDOM);
        Start.returningUser(new Lamp("C8:FD:19:00:00:03", "Lamp C"));
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class, Start.launcher()).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Intent next = shadowOf(app).getNextStartedActivity();
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, next).setup();
        int broadcasts = shadowOf(app).getBroadcastIntents().size();
        shake(); // the splash is not stopped yet
        assertEquals(broadcasts, shadowOf(app).getBroadcastIntents().size());

        splash.pause().stop().destroy();
        shake();
        assertEquals(broadcasts + 1, shadowOf(app).getBroadcastIntents().size());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        main.pause().stop(); // the app goes to the background
        shake();
        assertEquals(broadcasts + 1, shadowOf(app).getBroadcastIntents().size());
    }

    /** The app's start as Android runs it: the splash opens the next screen and is then stopped and destroyed. */
    private void start(Lamp... saved) {
        Start.returningUser(saved);
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class, Start.launcher()).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Start.next();
        splash.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A sharp jolt: 100 ms apart, a resting reading and one 40 m/s² off. */
    private void shake() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        reading(0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        reading(40);
    }

    private void reading(float x) {
        SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(accelerometer).setValues(new float[]{x, 0, 9.8f}).build());
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String lastBroadcast() {
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        return sent.get(sent.size() - 1).getAction();
    }
}
