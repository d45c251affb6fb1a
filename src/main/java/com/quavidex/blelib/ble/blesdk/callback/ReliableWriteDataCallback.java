/*
 * Reports the result of a reliable write: the device address, the bytes written and an int state.
 */
package com.quavidex.blelib.ble.blesdk.callback;

/**
 * <p>
 * Callback after writing data to the connected device
 */
public interface ReliableWriteDataCallback {
    public void onWriteDataResult(String connectAddress, byte[] writeData, int dataState);
}
