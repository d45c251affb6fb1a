/*
 * A communication layer over a BLE connection: it builds, keeps and drops one channel object of
 * type T (the characteristics a protocol writes to) per device address.
 */
package com.quavidex.blelib.ble.bleapi;

public interface Communication<T> {

    /**
     * Returns the channel built for the address, or null when none is kept.
     */
    T getCommunicationChannel(String addr);

    /**
     * Drops the channels of every device.
     */
    void removeAllCommunication();

    /**
     * Drops the channel of one device.
     */
    void removeCommunication(String addr);

    /**
     * Builds and keeps the channel of a device whose services have been discovered; returns
     * whether it was built.
     */
    boolean getCommunication(String addr);

    /**
     * True when the device is connected, its services are discovered and its channel is kept.
     */
    boolean isCommunicating(String addr);
}
