/*
 * A simulated lamp for the start and the tests. The lamp is a Bluetooth LE device: Robolectric's
 * Bluetooth shadows stand in for it and for the phone's radio. A Lamp advertises the lamp service
 * under its name to LE scans (an empty name: the lamp sends none), answers every connection (on
 * the main looper) with the lamp's services (0000ffb0: ffb2 colour, ffb3 time sync, ffb4 alarm,
 * ffb5 fade; 0000fff0: fff1 horse race), records every frame written to it (and the main clock's
 * time of it), and can send a reply on one of its characteristics.
 */
package com.quavidex.uzao;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.quavidex.uzao.ble.ProtocolBtLight;

import org.robolectric.shadows.ShadowBluetoothDevice;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import static org.robolectric.Shadows.shadowOf;

public final class Lamp {
    private static final int PROPERTIES = BluetoothGattCharacteristic.PROPERTY_WRITE
            | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE
            | BluetoothGattCharacteristic.PROPERTY_READ | BluetoothGattCharacteristic.PROPERTY_NOTIFY;

    public final String address;
    public final String name;
    /** Each written frame as "uuid-prefix:hex", e.g. "ffb2:ff000000", in the order written. */
    private final List<String> written = new ArrayList<>();
    /** The main clock's time (SystemClock.uptimeMillis) of each written frame. */
    private final List<Long> writtenAt = new ArrayList<>();
    private BluetoothGatt gatt;
    private BluetoothGattCallback appCallback;

    public static BluetoothAdapter bluetoothOn() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        return adapter;
    }

    public Lamp(String address, String name) {
        this.address = address;
        this.name = name;
        BluetoothAdapter adapter = bluetoothOn();
        BluetoothDevice device = adapter.getRemoteDevice(address);
        shadowOf(device).setName(name);
        shadowOf(device).setGattConnectionInterceptor(new ShadowBluetoothDevice.BluetoothGattConnectionInterceptor() {
            @Override
            public void onNewGattConnection(final BluetoothGatt newGatt) {
                // The lamp answers a moment later, as a device does, not inside connectGatt.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        answer(newGatt);
                    }
                });
            }
        });
        advertise(device, (byte) 0xB0, (byte) 0xFF);
    }

    /** Another Bluetooth LE device nearby (not a lamp): it advertises the heart-rate service 180d. */
    public static void otherDevice(String address, String name) {
        BluetoothDevice device = bluetoothOn().getRemoteDevice(address);
        shadowOf(device).setName(name);
        advertise(device, (byte) 0x0D, (byte) 0x18);
    }

    private static void advertise(BluetoothDevice device, byte serviceLow, byte serviceHigh) {
        ScanRecord record = ScanRecord.parseFromBytes(advertisement(device.getName(), serviceLow, serviceHigh));
        shadowOf(BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner()).addScanResult(
                new ScanResult(device, record, -50, SystemClock.elapsedRealtimeNanos()));
    }

    private static byte[] advertisement(String name, byte serviceLow, byte serviceHigh) {
        byte[] text = name.getBytes(StandardCharsets.UTF_8);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[]{2, 0x01, 0x06, 3, 0x03, serviceLow, serviceHigh}, 0, 7);
        out.write(text.length + 1);
        out.write(0x09);
        out.write(text, 0, text.length);
        return out.toByteArray();
    }

    private void answer(BluetoothGatt newGatt) {
        gatt = newGatt;
        BluetoothGattService light = service(ProtocolBtLight.LIGHT_SERVICE, ProtocolBtLight.COLOR_CHARACTERISTIC_WRITE,
                ProtocolBtLight.TIMESYNC_CHARACTERISTIC_WRITE, ProtocolBtLight.ALARM_CHARACTERISTIC_WRITE_READ,
                ProtocolBtLight.COLOR_FADE_CHARACTERISTIC_WRITE);
        BluetoothGattService horse = service(ProtocolBtLight.LIGHT_SERVICE_HORSE,
                ProtocolBtLight.HORSE_RACE_LAMP_CHARACTERISTIC_WRITE);
        shadowOf(newGatt).addDiscoverableService(light);
        shadowOf(newGatt).addDiscoverableService(horse);
        appCallback = shadowOf(newGatt).getGattCallback();
        shadowOf(newGatt).setGattCallback(new BluetoothGattCallback() {
            @Override
            public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
                appCallback.onConnectionStateChange(g, status, newState);
            }

            @Override
            public void onServicesDiscovered(BluetoothGatt g, int status) {
                appCallback.onServicesDiscovered(g, status);
            }

            @Override
            public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
                synchronized (written) {
                    written.add(c.getUuid().toString().substring(4, 8) + ":" + hex(c.getValue()));
                    writtenAt.add(SystemClock.uptimeMillis());
                }
                appCallback.onCharacteristicWrite(g, c, status);
            }
        });
        for (BluetoothGattService service : new BluetoothGattService[]{light, horse}) {
            for (BluetoothGattCharacteristic c : service.getCharacteristics()) {
                shadowOf(newGatt).allowCharacteristicNotification(c);
            }
        }
        shadowOf(newGatt).notifyConnection(address);
    }

    private static BluetoothGattService service(UUID uuid, UUID... characteristics) {
        BluetoothGattService service = new BluetoothGattService(uuid, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        for (UUID c : characteristics) {
            service.addCharacteristic(new BluetoothGattCharacteristic(c, PROPERTIES,
                    BluetoothGattCharacteristic.PERMISSION_WRITE | BluetoothGattCharacteristic.PERMISSION_READ));
        }
        return service;
    }

    /** The lamp sends value on the characteristic, as a notification. */
    public void reply(UUID characteristic, byte[] value) {
        BluetoothGattCharacteristic c = gatt.getService(ProtocolBtLight.LIGHT_SERVICE).getCharacteristic(characteristic);
        appCallback.onCharacteristicChanged(gatt, c, value);
    }

    /** The link drops, as when the lamp goes out of reach. */
    public void drop() {
        appCallback.onConnectionStateChange(gatt, BluetoothGatt.GATT_SUCCESS, BluetoothGatt.STATE_DISCONNECTED);
    }

    /** The frames written so far, e.g. ["ffb3:07e6...", "ffb5:d3013d"]. */
    public List<String> written() {
        synchronized (written) {
            return new ArrayList<>(written);
        }
    }

    /** Milliseconds of the main clock between the writes of frames i and j. */
    public long millisBetween(int i, int j) {
        synchronized (written) {
            return writtenAt.get(j) - writtenAt.get(i);
        }
    }

    /** Waits for the time sync a lamp gets 500 ms after connecting (on a real Timer), then for the authentication 400 ms later. */
    public void awaitConnectFrames() throws InterruptedException {
        for (int i = 0; i < 250 && written().isEmpty(); i++) {
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
    }

    public void clearWritten() {
        synchronized (written) {
            written.clear();
            writtenAt.clear();
        }
    }

    public static String hex(byte[] bytes) {
        StringBuilder text = new StringBuilder();
        for (byte b : bytes) {
            text.append(String.format("%02x", b & 0xff));
        }
        return text.toString();
    }
}
