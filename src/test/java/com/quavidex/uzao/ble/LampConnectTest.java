/*
 * Tests a saved lamp's connection: what is written to it at start, how its replies are broadcast,
 * and reconnection after a drop or a Bluetooth restart. Each test starts the app as a returning
 * user with the lamp and then drives the main looper by hand, so posted and delayed work runs only
 * when it is idled. Broadcasts are read from, and Bluetooth state changes sent through, the shared
 * application.
 */
package com.quavidex.uzao.ble;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Looper;

import com.quavidex.uzao.Lamp;
import com.quavidex.uzao.Start;
import com.quavidex.uzao.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LampConnectTest {
    /**
     * Used both to read the broadcasts the app sent and to send the Bluetooth state broadcasts.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /** Job 5: a saved lamp reconnects at the start, then gets the time sync and 400 ms later the authentication. */
    @Test
    public void savedLampReconnectsAtStartAndGetsTimeSyncThenAuthentication() {
        final Lamp lamp = new Lamp("C8:FD:19:00:00:01", "Lamp A");
        Start.returningUser(lamp);
        assertTrue(Start.fromLauncher() instanceof MainActivity);
        // The connection completes while the looper idles, so the count is checked only
        // afterwards.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, BleManager.getInstance().getConnectedNum());
        // Polls until the first frame, the time sync, has been written.
        Start.until(new Start.Check() {
            public boolean done() {
                return lamp.written().size() >= 1;
            }
        });
        Calendar now = Calendar.getInstance();
        // Year as four hex digits, then month and day as two each; Calendar months count from 0,
        // so October (9) becomes 10, written "0a".
        String date = String.format("%04x%02x%02x", now.get(Calendar.YEAR), now.get(Calendar.MONTH) + 1,
                now.get(Calendar.DAY_OF_MONTH));
        // The eight hex digits after the date are not pinned, since the clock moves; the closing
        // 0101 matches both auto flags on, as they are by default. On failure the message shows
        // the actual frame.
        assertTrue(lamp.written().get(0), lamp.written().get(0).matches("ffb3:" + date + "[0-9a-f]{8}0101"));
        // Advancing exactly 400 ms releases the delayed authentication write, and millisBetween
        // confirms the gap.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        assertEquals(2, lamp.written().size());
        assertEquals(400, lamp.millisBetween(0, 1));
        assertEquals("ffb5:d3013d", lamp.written().get(1));
    }

    /**
     * Job 5: a reply on a lamp characteristic reaches ProtocolBtLight.parseData and is broadcast as
     * ACTION_COLOR; the colour read it answers is then done, so a later alarm reply is an alarm alone.
     */
    @Test
    public void lampReplyIsBroadcastAsColour() {
        Lamp lamp = new Lamp("C8:FD:19:00:00:01", "Lamp A");
        Start.returningUser(lamp);
        Start.fromLauncher();
        shadowOf(Looper.getMainLooper()).idle();
        ProtocolBtLight protocol = BleManager.getInstance().getProtocolBtLight();
        // Opens a colour read, so that the next reply on the colour characteristic is taken as its
        // answer.
        protocol.readColor(lamp.address);
        // The reply has five bytes, but the broadcast extra is expected to carry only the first
        // four, 11223344.
        lamp.reply(ProtocolBtLight.COLOR_CHARACTERISTIC_WRITE, new byte[]{0x11, 0x22, 0x33, 0x44, 0x55});
        protocol.readAlarmResult(lamp.address, (byte) 0);
        // This reply comes after the colour read was answered, so it must give only an alarm entry
        // and no second colour.
        lamp.reply(ProtocolBtLight.ALARM_CHARACTERISTIC_WRITE_READ, new byte[]{0x02, 0, 7, 30, 0, 0x05, 1, 0, 0, 0, 100});
        List<String> replies = new ArrayList<>();
        // Broadcasts are read in the order they were sent, so the list order checks the order of
        // the replies too.
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            if ("ACTION_COLOR".equals(intent.getAction())) {
                replies.add(Lamp.hex(intent.getByteArrayExtra("EXTRAC_COLOR")));
            } else if ("ACTION_ALARM".equals(intent.getAction())) {
                replies.add("alarm");
            }
        }
        assertEquals("[11223344, alarm]", replies.toString());
    }

    /** Auto-reconnect: a lamp that drops is connected again a second later, and so is it after Bluetooth goes off and on. */
    @Test
    public void lostLampIsConnectedAgain() {
        Lamp lamp = new Lamp("C8:FD:19:00:00:01", "Lamp A");
        Start.returningUser(lamp);
        Start.fromLauncher();
        shadowOf(Looper.getMainLooper()).idle();
        BleManager manager = BleManager.getInstance();
        // The idle lets the disconnect be handled and brings the count to 0; one more second of
        // looper time then brings the reconnect.
        lamp.drop();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, manager.getConnectedNum());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(1, manager.getConnectedNum());

        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // Turning the shadow adapter off does not tell the app by itself; the state broadcast that
        // follows does.
        shadowOf(adapter).setEnabled(false);
        bluetoothState(BluetoothAdapter.STATE_OFF);
        assertEquals(0, manager.getConnectedNum());
        shadowOf(adapter).setEnabled(true);
        bluetoothState(BluetoothAdapter.STATE_ON);
        assertEquals(1, manager.getConnectedNum());
    }

    /**
     * Sends the state-change broadcast the system would send, then idles so the app's receiver
     * runs before the next check.
     */
    private void bluetoothState(int state) {
        app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE, state));
        shadowOf(Looper.getMainLooper()).idle();
    }
}
