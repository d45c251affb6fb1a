package com.quavidex.uzao.ble;

import android.os.Looper;

import com.quavidex.uzao.Lamp;
import com.quavidex.uzao.Start;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BleManagerTest {
    private Lamp lamp;
    private BleManager manager;

    @Before
    public void connectedLamp() {
        lamp = new Lamp("C8:FD:19:00:00:01", "Lamp A");
        Start.returningUser(lamp);
        Start.fromLauncher();
        shadowOf(Looper.getMainLooper()).idle();
        manager = BleManager.getInstance();
        assertEquals(1, manager.getConnectedNum());
    }

    /**
     * The fade frame B5 pattern effect speed 5B of each cell: gradient cells 0-6 one colour bit
     * each, 7-9 two colours, 10 all colours; strobe cell 0 (position 11) all colours with effect 2,
     * strobe cells 1-7 (positions 12-18) the single colours again.
     */
    @Test
    public void fadePatternsOfTheCells() {
        String[] patterns = {"80", "10", "04", "20", "08", "02", "01", "90", "84", "14", "fe", "fe", "80", "01"};
        int[] positions = {0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 18};
        List<String> expected = new ArrayList<>();
        for (int i = 0; i < positions.length; i++) {
            manager.setFadeColor(positions[i], (byte) 7);
            expected.add("ffb5:b5" + patterns[i] + (positions[i] == 11 ? "02" : "01") + "075b");
        }
        assertEquals(expected, frames("ffb5:b5"));
        // The speed alone resends the last pattern.
        manager.setFadeColor((byte) 3);
        assertEquals("ffb5:b50101035b", last("ffb5:b5"));
    }

    /** Brightness scales each channel (r, g, b sent as g, b, r, 0); 1 and below count as 2 %. */
    @Test
    public void brightnessScalesEachChannel() {
        manager.setColor("ff8040", 100);
        manager.setColor("ff8040", 50);
        manager.setColor("ff8040", 0);
        assertEquals("[ffb2:8040ff00, ffb2:40207f00, ffb2:02010500]", frames("ffb2:").toString());
    }

    /** The connection history lists the saved lamp as stopped, and the connected lamp stays connected. */
    @Test
    public void historyListLeavesTheConnectedLampConnected() {
        assertEquals(4, manager.getConnectHistoryLists().get(0).getStatus());
        assertEquals(1, manager.getConnectedAndConnectingCount());
    }

    private List<String> frames(String prefix) {
        List<String> frames = new ArrayList<>();
        for (String frame : lamp.written()) {
            if (frame.startsWith(prefix)) {
                frames.add(frame);
            }
        }
        return frames;
    }

    private String last(String prefix) {
        List<String> frames = frames(prefix);
        return frames.get(frames.size() - 1);
    }
}
