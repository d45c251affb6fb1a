/*
 * Job 1, the app's start: the Application sets up BLE, music and shake detection, and the splash
 * routes after 2 s to the consent screen, the main screen or the connect screen.
 */
package com.quavidex.uzao;

import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.hardware.SensorManager;
import android.os.Looper;

import com.quavidex.uzao.activity.ConnectDeviceActivity;
import com.quavidex.uzao.ble.BleApi;
import com.quavidex.uzao.activity.MainActivity;
import com.quavidex.uzao.activity.PermissionsActivity;
import com.quavidex.uzao.activity.SplashActivity;
import com.quavidex.uzao.entity.DeviceEntity;
import com.quavidex.uzao.music.MediaManager;
import com.quavidex.uzao.service.PlayService;
import com.quavidex.uzao.utils.SharedPreferencesUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    private static final String MAC = "C8:FD:19:00:00:01";
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * A returning user (consent given, one lamp saved): the app has bound BleApi, started
     * PlayService (its player is in MediaManager) and shake detection; 2 s after launch, not before, the splash
     * opens MainActivity and hands the saved lamp to the bound BleApi, which connects to it.
     */
    @Test
    public void startSetsUpTheAppAndOpensTheMainScreenForASavedLamp() {
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        SharedPreferencesUtil.setPermissionConfirm();
        SharedPreferencesUtil.setMacAddressJsonData(app,
                new ArrayList<>(Collections.singletonList(new DeviceEntity("Lamp", MAC))));

        assertEquals(BleApi.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertEquals(PlayService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertNotNull(MediaManager.getInstance().getPlayerController());
        SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        assertEquals(1, shadowOf(sensors).getListeners().size());

        Activity splash = Start.splash();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1900));
        assertNull(shadowOf(app).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(MainActivity.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());
        assertEquals(BluetoothProfile.STATE_CONNECTING, HostedApp.bleApi.getDeviceConnectState(MAC));
    }

    /**
     * The other routes: no consent yet opens the consent screen, consent without a saved lamp the
     * connect screen. A launcher start over a running task closes its splash; a screen restored
     * after the process was killed sends the user to the splash.
     */
    @Test
    public void splashRoutesByConsentAndSavedLamps() {
        Activity restored = Robolectric.buildActivity(MainActivity.class).create().get();
        assertTrue(restored.isFinishing());
        assertEquals(SplashActivity.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        Start.splash();
        assertEquals(PermissionsActivity.class.getName(), routed());
        SharedPreferencesUtil.setPermissionConfirm();
        Start.splash();
        assertEquals(ConnectDeviceActivity.class.getName(), routed());

        ActivityController<SplashActivity> again = Robolectric.buildActivity(SplashActivity.class, Start.launcher());
        shadowOf(again.get()).setIsTaskRoot(false);
        assertTrue(again.create().get().isFinishing());
    }

    private String routed() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        return shadowOf(app).getNextStartedActivity().getComponent().getClassName();
    }
}
