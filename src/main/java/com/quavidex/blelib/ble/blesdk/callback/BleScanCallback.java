/*
 * Delivers each BLE device found by a scan, with its RSSI and raw scan record bytes.
 */
package com.quavidex.blelib.ble.blesdk.callback;

import android.bluetooth.BluetoothDevice;

/**
 * <p>
 * Transition of scanned devices
 */
public interface BleScanCallback {
    void onScanCallback(BluetoothDevice device, int rssi, byte[] scanRecord);
}
