/*
 * The app as Robolectric, its host here, starts it (robolectric.properties names this class). It is
 * the real UzaoApplication plus the host part that Android does and Robolectric only records: the
 * process-wide singletons start empty, as in a new process (ButterKnife's click debounce too); the
 * phone has an accelerometer; BleApi's own binder is handed to the
 * app's bindService call, and the real BleApi and PlayService are created with Robolectric's service
 * controllers, as Android creates a bound and a started service.
 */
package com.quavidex.uzao;

import android.content.ComponentName;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;

import com.quavidex.uzao.ble.BleApi;
import com.quavidex.uzao.ble.BleManager;
import com.quavidex.uzao.music.MediaManager;
import com.quavidex.uzao.service.PlayService;
import com.quavidex.uzao.utils.AppUtils;
import com.quavidex.uzao.utils.MusicUtils;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowSensor;

import java.lang.reflect.Field;

import butterknife.internal.DebouncingOnClickListener;

import static org.robolectric.Shadows.shadowOf;

public class HostedApp extends UzaoApplication {
    public static BleApi bleApi;

    @Override
    public void onCreate() {
        clear(BleManager.class, "instance");
        clear(MediaManager.class, "mInstance");
        clear(MusicUtils.class, "mInstance");
        clear(AppUtils.class, "appStatusManager");
        BleManager.incomingFlag = false;
        set(DebouncingOnClickListener.class, "enabled", true);
        shadowOf((SensorManager) getSystemService(SENSOR_SERVICE))
                .addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        ServiceController<BleApi> ble = Robolectric.buildService(BleApi.class);
        bleApi = ble.get();
        Intent bind = new Intent(this, BleApi.class);
        shadowOf(this).setComponentNameAndServiceForBindServiceForIntent(bind,
                new ComponentName(this, BleApi.class), bleApi.onBind(bind));
        super.onCreate();
        ble.create();
        Robolectric.buildService(PlayService.class).create().startCommand(0, 1);
    }

    private static void clear(Class<?> owner, String name) {
        set(owner, name, null);
    }

    private static void set(Class<?> owner, String name, Object value) {
        try {
            Field field = owner.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, value);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
