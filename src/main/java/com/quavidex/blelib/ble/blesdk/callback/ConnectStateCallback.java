/*
 * Reports a device's connection state as an int, keyed by its MAC address string.
 */
package com.quavidex.blelib.ble.blesdk.callback;

/**
 * <p>
 * Connection status callback interface
 */
public interface ConnectStateCallback {
    void onConnectStateCallback(String macAddress, int connectState);
}
