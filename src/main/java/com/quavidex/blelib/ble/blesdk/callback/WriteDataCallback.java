/*
 * Notifies that the given bytes were written to the connected device at the given address.
 */
package com.quavidex.blelib.ble.blesdk.callback;

/**
 * <p>
 * Callback after writing data to the connected device
 */
public interface WriteDataCallback {
    public void onDataWrite(String connectAddress, byte[] writeData);
}
