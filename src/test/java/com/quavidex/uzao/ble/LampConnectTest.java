package com.quavidex.uzao.ble;

import android.os.Looper;

import com.quavidex.uzao.Lamp;
import com.quavidex.uzao.Start;
import com.quavidex.uzao.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LampConnectTest {

    /** Job 5: a saved lamp reconnects at the start, then gets the time sync and 400 ms later the authentication. */
    @Test
    public void savedLampReconnectsAtStartAndGetsTimeSyncThenAuthentication() throws Exception {
        Lamp lamp = new Lamp("C8:FD:19:00:00:01", "Lamp A");
        Start.returningUser(lamp);
        assertTrue(Start.fromLauncher() instanceof MainActivity);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, BleManager.getInstance().getConnectedNum());
        Thread.sleep(700);
        assertEquals(1, lamp.written().size());
        assertTrue(lamp.written().get(0).matches("ffb3:[0-9a-f]{16}0101"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        assertEquals("ffb5:d3013d", lamp.written().get(1));
    }
}
