/*
 * Reports changes of the Bluetooth adapter's on/off status as an int state value.
 */
package com.quavidex.blelib.ble.blesdk.callback;

/**
 * <p>
 * bluetooth switch status callback interface
 */
public interface BluetoothAdapterStateChangeCallback {
    void onBluetoothAdapterState(int state);
}
