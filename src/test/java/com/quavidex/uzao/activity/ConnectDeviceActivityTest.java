/*
 * Exercises the lamp-connect screen end to end. Each test creates Lamp objects, or a non-lamp
 * device with Lamp.otherDevice, and reaches ConnectDeviceActivity through Start: either straight
 * from the launcher as a first-time user who has given consent, or through the main screen's
 * settings tab as a returning user. It then polls with Start.until while scanning and connecting
 * go on off the main thread. Results are read from the ListView's DeviceEntity rows, BleManager's
 * counts, the frames each lamp received and the device list saved in SharedPreferencesUtil.
 */
package com.quavidex.uzao.activity;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Looper;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.quavidex.uzao.Finger;
import com.quavidex.uzao.Lamp;
import com.quavidex.uzao.R;
import com.quavidex.uzao.Start;
import com.quavidex.uzao.adapter.DiscoverBleDeviceAdapter;
import com.quavidex.uzao.ble.BleManager;
import com.quavidex.uzao.entity.DeviceEntity;
import com.quavidex.uzao.utils.SharedPreferencesUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ConnectDeviceActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Coarse location and GPS are on for every test so scanning is not held up by the location
     * check; the location test turns GPS off again itself.
     */
    @Before
    public void locationOn() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager location = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(location).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
    }

    /** Job 4: a first-time user finds the lamps, picks two, connects them; they are saved and the main screen opens. */
    @Test
    public void firstUserFindsLampsConnectsTwoAndTheyAreSaved() {
        new Lamp("C8:FD:19:00:00:02", "Lamp B");
        new Lamp("C8:FD:19:00:00:01", "Lamp A");
        // Of these four devices the list is expected to show only the two named lamps, in name
        // order even though B is created first; the nameless lamp and the heart belt are left out.
        new Lamp("C8:FD:19:00:00:09", "");
        Lamp.otherDevice("C8:FD:19:00:00:08", "Heart belt");
        SharedPreferencesUtil.setPermissionConfirm();
        final ConnectDeviceActivity screen = (ConnectDeviceActivity) Start.fromLauncher();
        final ListView list = screen.findViewById(R.id.lv_device);
        // Scanning completes on other threads, so the test polls instead of idling the looper
        // once.
        Start.until(new Start.Check() {
            public boolean done() {
                return list.getCount() == 2;
            }
        });
        assertEquals("[Lamp A, Lamp B]", names(list).toString());

        // Picks rows 0 and 1, lamps A and B, which is the two-lamp limit.
        list.performItemClick(null, 0, 0);
        list.performItemClick(null, 1, 1);
        screen.findViewById(R.id.btn_sure).performClick();
        // The main screen is started only after both connections finish, so its pending start
        // marks the end of connecting.
        Start.until(new Start.Check() {
            public boolean done() {
                return shadowOf(app).peekNextStartedActivity() != null;
            }
        });
        // Both rows are expected to reach status 2, alongside BleManager counting two connections.
        assertEquals(2, ((DeviceEntity) list.getItemAtPosition(0)).getStatus());
        assertEquals(2, ((DeviceEntity) list.getItemAtPosition(1)).getStatus());
        assertEquals(2, BleManager.getInstance().getConnectedNum());
        assertEquals(2, SharedPreferencesUtil.getMacAddressJsonData(app).size());
        assertTrue(Start.next() instanceof MainActivity);
        assertTrue(screen.isFinishing());
    }

    /** Job 4: a connected lamp, selected, is turned off when the button is pressed, then disconnected and forgotten. */
    @Test
    public void connectedLampSelectedIsTurnedOffDisconnectedAndForgotten() {
        Lamp a = new Lamp("C8:FD:19:00:00:01", "Lamp A");
        final ConnectDeviceActivity screen = connectPageOfReturningUser(a);
        final ListView list = screen.findViewById(R.id.lv_device);
        awaitFirstRowConnected(list, 1);
        list.performItemClick(null, 0, 0);
        Button button = screen.findViewById(R.id.btn_sure);
        // A connected lamp that is selected turns the button into the stop button.
        assertEquals(screen.getString(R.string.stop_connect), button.getText().toString());
        a.clearWritten();
        button.performClick();
        // Forgetting the lamp is the last step of disconnecting, so an empty saved list means the
        // whole sequence has run.
        Start.until(new Start.Check() {
            public boolean done() {
                return SharedPreferencesUtil.getMacAddressJsonData(app).isEmpty();
            }
        });
        // The all-zero frame is written before disconnecting because auto-off is on by default in
        // this test.
        assertTrue(a.written().contains("ffb2:00000000"));
        // Five seconds of looper time lets any delayed disconnect work run before the connection
        // count and the connect history are checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(0, BleManager.getInstance().getConnectedNum());
        assertEquals(0, BleManager.getInstance().getConnectHistoryCount());
    }

    /** With auto-off switched off, the selected lamp is disconnected and forgotten without being turned off. */
    @Test
    public void autoOffSwitchedOffDisconnectsWithoutTurningTheLampOff() {
        Lamp a = new Lamp("C8:FD:19:00:00:01", "Lamp A");
        SharedPreferencesUtil.setLedAutoOffDisconnected(app, false);
        final ConnectDeviceActivity screen = connectPageOfReturningUser(a);
        final ListView list = screen.findViewById(R.id.lv_device);
        awaitFirstRowConnected(list, 1);
        list.performItemClick(null, 0, 0);
        screen.findViewById(R.id.btn_sure).performClick();
        // Without the turn-off frame, disconnecting completes after one looper idle, with no
        // polling needed.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(SharedPreferencesUtil.getMacAddressJsonData(app).isEmpty());
        assertEquals(0, BleManager.getInstance().getConnectedNum());
        // Contrasts with the test above: the lamp never receives the all-zero frame.
        assertFalse(a.written().contains("ffb2:00000000"));
    }

    /** Job 4: with Bluetooth off, BleDialog asks to turn it on; once the system has turned it on, the lamps are found. */
    @Test
    public void bluetoothOffDialogAsksToTurnItOnThenLampsAreFound() {
        new Lamp("C8:FD:19:00:00:01", "Lamp A");
        final ConnectDeviceActivity screen = firstUserWithBluetoothOff();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(screen.getString(R.string.open_bluetooth_device),
                ((TextView) dialog.findViewById(R.id.dialog_content)).getText().toString());
        // Confirming the dialog asks the system to enable Bluetooth through an activity started
        // for result.
        dialog.findViewById(R.id.dialog_done).performClick();
        Intent request = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, request.getAction());

        // Bluetooth is switched on before the result is delivered, so the screen sees an enabled
        // adapter when it handles RESULT_OK and can scan.
        bluetoothTurnedOn();
        shadowOf(screen).receiveResult(request, Activity.RESULT_OK, null);
        final ListView list = screen.findViewById(R.id.lv_device);
        Start.until(new Start.Check() {
            public boolean done() {
                return list.getCount() == 1;
            }
        });
    }

    /** Job 4: Bluetooth turned on elsewhere closes the dialog; pulling the list down scans again. */
    @Test
    public void pullToRefreshScansAgain() {
        new Lamp("C8:FD:19:00:00:01", "Lamp A");
        final ConnectDeviceActivity screen = firstUserWithBluetoothOff();
        bluetoothTurnedOn();
        // The state-change broadcast alone closes the dialog, but the list stays empty because
        // that broadcast starts no scan.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        final ListView list = screen.findViewById(R.id.lv_device);
        assertEquals(0, list.getCount());

        // A downward drag from y 20 to y 900 on the scroll view is the pull gesture that starts a
        // new scan.
        Finger.drag(screen.findViewById(R.id.pull_refresh_scrollview), 100, 20, 100, 900);
        Start.until(new Start.Check() {
            public boolean done() {
                return list.getCount() == 1;
            }
        });
    }

    /** Job 4: with location off the screen explains why and opens the location settings. */
    @Test
    public void locationOffDialogOpensLocationSettings() {
        LocationManager location = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(location).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        SharedPreferencesUtil.setPermissionConfirm();
        Activity screen = Start.fromLauncher();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The positive button opens the location source settings for a result rather than changing
        // anything itself.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS,
                shadowOf(screen).getNextStartedActivityForResult().intent.getAction());
    }

    /** At most two lamps: a connected lamp counts, a new pick replaces the older one, and a saved lamp is picked alone. */
    @Test
    public void atMostTwoLampsCountingConnectedOnes() {
        Lamp a = new Lamp("C8:FD:19:00:00:01", "Lamp A");
        new Lamp("C8:FD:19:00:00:02", "Lamp B");
        new Lamp("C8:FD:19:00:00:03", "Lamp C");
        final ConnectDeviceActivity screen = connectPageOfReturningUser(a);
        final ListView list = screen.findViewById(R.id.lv_device);
        // Lamp A is saved and connected, so it is row 0 once the scan has found all three lamps.
        awaitFirstRowConnected(list, 3);
        assertEquals("[Lamp A, Lamp B, Lamp C]", names(list).toString());
        DiscoverBleDeviceAdapter adapter = (DiscoverBleDeviceAdapter) list.getAdapter();
        Button button = screen.findViewById(R.id.btn_sure);
        // A is connected and counts as one, so B makes two; picking C then replaces B, leaving
        // only C selected, with the start button showing.
        list.performItemClick(null, 1, 1);
        list.performItemClick(null, 2, 2);
        assertEquals("[C8:FD:19:00:00:03]", selected(adapter));
        assertEquals(screen.getString(R.string.start_connect), button.getText().toString());
        // Tapping C again deselects it, and with nothing selected the button is disabled.
        list.performItemClick(null, 2, 2);
        assertEquals("[]", selected(adapter));
        assertFalse(button.isEnabled());
        list.performItemClick(null, 1, 1);
        // Picking the saved, connected lamp A drops B and leaves A alone, which turns the button
        // into the stop button.
        list.performItemClick(null, 0, 0);
        assertEquals("[C8:FD:19:00:00:01]", selected(adapter));
        assertEquals(screen.getString(R.string.stop_connect), button.getText().toString());
    }

    /** Scan code 1 (Bluetooth off): the saved lamps are listed as disconnected; cancelling the dialog goes back to the main screen. */
    @Test
    public void bluetoothOffListsSavedLampsAsDisconnected() {
        Lamp a = new Lamp("C8:FD:19:00:00:01", "Lamp A");
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        final ConnectDeviceActivity screen = connectPageOfReturningUser(a);
        final ListView list = screen.findViewById(R.id.lv_device);
        Start.until(new Start.Check() {
            public boolean done() {
                return list.getCount() == 1;
            }
        });
        // With Bluetooth off, the saved lamp is listed without any scan, and its row has status 4.
        assertEquals(4, ((DeviceEntity) list.getItemAtPosition(0)).getStatus());
        // Cancelling the Bluetooth dialog leaves this screen and opens the main screen.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_cancle).performClick();
        assertTrue(Start.next() instanceof MainActivity);
        assertTrue(screen.isFinishing());
    }

    /**
     * Reaches the connect screen as a returning user: through the splash to the main screen, then
     * the settings tab, then its device-connect row, idling after each step so the settings view
     * exists before it is clicked.
     */
    private ConnectDeviceActivity connectPageOfReturningUser(Lamp... saved) {
        Start.returningUser(saved);
        Activity main = Start.fromLauncher();
        shadowOf(Looper.getMainLooper()).idle();
        main.findViewById(R.id.rb_setting).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        main.findViewById(R.id.rl_device_connect).performClick();
        return (ConnectDeviceActivity) Start.next();
    }

    private ConnectDeviceActivity firstUserWithBluetoothOff() {
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        SharedPreferencesUtil.setPermissionConfirm();
        final ConnectDeviceActivity screen = (ConnectDeviceActivity) Start.fromLauncher();
        // The first scan fails (Bluetooth off) and the screen stops its scan indicator.
        Start.until(new Start.Check() {
            public boolean done() {
                return screen.findViewById(R.id.iv_scan_loading).getVisibility() == View.GONE;
            }
        });
        return screen;
    }

    /** The system turns Bluetooth on and says so. */
    private void bluetoothTurnedOn() {
        // The adapter is enabled before the broadcast, so any receiver that checks the adapter
        // while handling STATE_ON finds it on.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED)
                .putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_ON));
        // Idling the looper delivers the broadcast to the screen's receiver before the caller
        // makes its checks.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the list has count rows, the first a connected lamp. */
    private static void awaitFirstRowConnected(final ListView list, final int count) {
        Start.until(new Start.Check() {
            public boolean done() {
                // Both the count and the connected state are required, because rows appear before
                // the saved lamp finishes reconnecting.
                return list.getCount() == count && ((DeviceEntity) list.getItemAtPosition(0)).isConnected();
            }
        });
    }

    private static String selected(DiscoverBleDeviceAdapter adapter) {
        List<String> addresses = new ArrayList<>();
        // Lists the selected rows by MAC address so the result compares as a plain string such as
        // [C8:FD:19:00:00:03].
        for (DeviceEntity entity : adapter.getExistSelectedDataInLists()) {
            addresses.add(entity.getMacAddress());
        }
        return addresses.toString();
    }

    private static List<String> names(ListView list) {
        List<String> names = new ArrayList<>();
        // Collects the row names in list order, so the assertions also check how the rows are
        // sorted.
        for (int i = 0; i < list.getCount(); i++) {
            names.add(((DeviceEntity) list.getItemAtPosition(i)).getDeviceName());
        }
        return names;
    }
}
