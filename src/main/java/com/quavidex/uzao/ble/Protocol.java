/*
 * Contract for the handler that BleApi forwards its connection, received-data and write callbacks
 * to. Implementations also receive the BleApi and a Handler through setters.
 */
package com.quavidex.uzao.ble;

import android.os.Handler;

public interface Protocol {

    void setBleApi(BleApi mBleApi);

    enum Message {
        HEARTOR_STATUS;

        /**
         * values() returns a new array on every call, so it is cached once for lookups.
         */
        private static final Message values[] = values();

        /**
         * Maps an ordinal back to its constant. With a single constant, only 0 yields
         * HEARTOR_STATUS, and any other value, negative included, yields null.
         */
        public static Message valueOf(int value) {
            if (value < 0 || value >= values.length)
                return null;
            return values[value];
        }
    }

    void sendCmdAfterConnected(String addr);

    void parseData(String address, byte[] values);

    void reliableWriteDataCallback(String bluetoothAddr, byte[] values, int status);

    void writeDataCallback(String bluetoothAddr, byte[] values);

    void setHandler(Handler mHandler);
}
