package com.quavidex.uzao;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.quavidex.uzao.ble.BleManager;
import com.quavidex.uzao.utils.SharedPreferencesUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CallFlashTest {
    /** The flash frame: fade effect 2 at speed 1 (BleManager.setMainFadeColor). */
    private static final String FLASH = "ffb5:b5ff02015b";

    private final Application app = RuntimeEnvironment.getApplication();

    /** Job 15: with the call switch on, a ringing phone flashes the lamp; back to idle, the last colour returns. */
    @Test
    public void ringingFlashesTheLampAndIdleRestoresTheColour() throws Exception {
        Lamp lamp = startWithCallFlash();
        BleManager.getInstance().setColor("ff8000", 100);
        List<String> colour = lamp.written();
        assertEquals(1, colour.size());
        lamp.clearWritten();

        phone(TelephonyManager.CALL_STATE_RINGING, TelephonyManager.EXTRA_STATE_RINGING);
        assertEquals(Collections.emptyList(), lamp.written()); // the flash follows 300 ms later
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertEquals(Collections.singletonList(FLASH), lamp.written());

        phone(TelephonyManager.CALL_STATE_IDLE, TelephonyManager.EXTRA_STATE_IDLE);
        assertEquals(Arrays.asList(FLASH, colour.get(0)), lamp.written());
    }

    /**
     * The call states: ringing flashes once per call, taking the call changes nothing, hanging up
     * restores; an idle with no call before it sends nothing, and so does a call while the switch is off.
     */
    @Test
    public void eachCallFlashesOnceAndOnlyWithTheSwitchOn() throws Exception {
        Lamp lamp = startWithCallFlash();
        BleManager.getInstance().setColor("00ff00", 100);
        String colour = lamp.written().get(0);
        lamp.clearWritten();
        phone(TelephonyManager.CALL_STATE_IDLE, TelephonyManager.EXTRA_STATE_IDLE);
        phone(TelephonyManager.CALL_STATE_RINGING, TelephonyManager.EXTRA_STATE_RINGING);
        phone(TelephonyManager.CALL_STATE_RINGING, TelephonyManager.EXTRA_STATE_RINGING);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        phone(TelephonyManager.CALL_STATE_OFFHOOK, TelephonyManager.EXTRA_STATE_OFFHOOK);
        assertEquals(Collections.singletonList(FLASH), lamp.written());
        phone(TelephonyManager.CALL_STATE_IDLE, TelephonyManager.EXTRA_STATE_IDLE);
        phone(TelephonyManager.CALL_STATE_IDLE, TelephonyManager.EXTRA_STATE_IDLE);
        assertEquals(Arrays.asList(FLASH, colour), lamp.written());

        SharedPreferencesUtil.setCall(app, false);
        lamp.clearWritten();
        phone(TelephonyManager.CALL_STATE_RINGING, TelephonyManager.EXTRA_STATE_RINGING);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        phone(TelephonyManager.CALL_STATE_IDLE, TelephonyManager.EXTRA_STATE_IDLE);
        assertEquals(Collections.emptyList(), lamp.written());
    }

    /** Hanging up restores a fade mode on its own channel, and a horse race over its earlier mode. */
    @Test
    public void idleRestoresTheLastMode() throws Exception {
        Lamp lamp = startWithCallFlash();
        BleManager.getInstance().setFadeColor(2, (byte) 3);
        String fade = lamp.written().get(0);
        lamp.clearWritten();
        call();
        assertEquals(Arrays.asList(FLASH, fade), lamp.written());

        lamp.clearWritten();
        BleManager.getInstance().setHorseColor(4);
        String horse = lamp.written().get(0);
        lamp.clearWritten();
        call();
        assertEquals(Arrays.asList(FLASH, fade), lamp.written());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals(Arrays.asList(FLASH, fade, horse), lamp.written());
    }

    /** A returning user who turned the call flash on and gave the phone permission; returns the connected lamp. */
    private Lamp startWithCallFlash() throws InterruptedException {
        Lamp lamp = new Lamp("C8:FD:19:00:00:01", "Lamp A");
        Start.returningUser(lamp);
        SharedPreferencesUtil.setCall(app, true);
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        Start.fromLauncher();
        shadowOf(Looper.getMainLooper()).idle();
        lamp.awaitConnectFrames();
        lamp.clearWritten();
        return lamp;
    }

    private void call() {
        phone(TelephonyManager.CALL_STATE_RINGING, TelephonyManager.EXTRA_STATE_RINGING);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        phone(TelephonyManager.CALL_STATE_IDLE, TelephonyManager.EXTRA_STATE_IDLE);
    }

    /** The phone changes state and Android tells the app. */
    private void phone(int state, String extra) {
        TelephonyManager telephony = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(telephony).setCallState(state);
        app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                .putExtra(TelephonyManager.EXTRA_STATE, extra));
        shadowOf(Looper.getMainLooper()).idle();
    }
}
