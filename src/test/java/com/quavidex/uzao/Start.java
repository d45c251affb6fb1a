/*
 * The app's start, as the tests and AppStart run it: SplashActivity is launched as the launcher
 * does, its 2 s pass, and the screen it opens comes up.
 */
package com.quavidex.uzao;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.quavidex.uzao.activity.SplashActivity;
import com.quavidex.uzao.entity.DeviceEntity;
import com.quavidex.uzao.utils.SharedPreferencesUtil;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;

import static org.junit.Assert.fail;

import static org.robolectric.Shadows.shadowOf;

public final class Start {
    private Start() {
    }

    /** Consent given earlier, and these lamps saved, as the app saves them after connecting. */
    public static void returningUser(Lamp... saved) {
        SharedPreferencesUtil.setPermissionConfirm();
        ArrayList<DeviceEntity> devices = new ArrayList<>();
        for (Lamp lamp : saved) {
            devices.add(new DeviceEntity(lamp.name, lamp.address));
        }
        SharedPreferencesUtil.setMacAddressJsonData(RuntimeEnvironment.getApplication(), devices);
    }

    /** The intent the launcher starts the app with. */
    public static Intent launcher() {
        return new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(RuntimeEnvironment.getApplication(), SplashActivity.class);
    }

    public static Activity splash() {
        return Robolectric.buildActivity(SplashActivity.class, launcher()).setup().get();
    }

    /** Launches the app and returns the screen the splash opens. */
    public static Activity fromLauncher() {
        splash();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        return next();
    }

    /** Brings up the activity last started, as Android would. */
    public static Activity next() {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = shadowOf(app).getNextStartedActivity();
        try {
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            return Robolectric.buildActivity(type, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** A state the app is awaited to reach. */
    public interface Check {
        boolean done();
    }

    /**
     * Runs the main looper, with short real pauses for the app's own threads and java.util.Timers,
     * until check is done; fails after 5 s.
     */
    public static void until(Check check) {
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (check.done()) {
                return;
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        fail("the app did not reach the awaited state");
    }
}
