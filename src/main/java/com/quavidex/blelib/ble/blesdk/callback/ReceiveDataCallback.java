/*
 * Delivers bytes received from a connected device together with that device's address.
 */
package com.quavidex.blelib.ble.blesdk.callback;

/**
 * <p>
 * Interface for receiving data from the connected device
 */
public interface ReceiveDataCallback {
    void onReceiveData(String connectAddress, byte[] receiveData);
}
