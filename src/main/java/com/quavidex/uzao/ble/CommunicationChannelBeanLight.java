/*
 * The GATT characteristics of one connected lamp that ProtocolBtLight writes its commands to:
 * colour, time sync, alarm, colour fade and horse race lamp. Any of them may be null when the lamp
 * does not offer it.
 */
package com.quavidex.uzao.ble;

import android.bluetooth.BluetoothGattCharacteristic;

public class CommunicationChannelBeanLight {

    private final BluetoothGattCharacteristic mLightColorWriteCharacteristic;
    private final BluetoothGattCharacteristic mTimeSyncWriteCharacteristic;
    private final BluetoothGattCharacteristic mAlarmWriteReadCharacteristic;
    private final BluetoothGattCharacteristic mColorFadeWriteCharacteristic;
    /**
     * Kept with the others, but ProtocolBtLight sends its horse race command through the colour
     * fade characteristic, so nothing reads it.
     */
    private final BluetoothGattCharacteristic mHorseRacingWriteCharacteristic;

    public CommunicationChannelBeanLight(BluetoothGattCharacteristic lightColor,
                                         BluetoothGattCharacteristic timeSync,
                                         BluetoothGattCharacteristic alarm,
                                         BluetoothGattCharacteristic colorFade,
                                         BluetoothGattCharacteristic horseRacing) {
        mLightColorWriteCharacteristic = lightColor;
        mTimeSyncWriteCharacteristic = timeSync;
        mAlarmWriteReadCharacteristic = alarm;
        mColorFadeWriteCharacteristic = colorFade;
        mHorseRacingWriteCharacteristic = horseRacing;
    }

    public BluetoothGattCharacteristic getLightColorWriteCharacteristic() {
        return mLightColorWriteCharacteristic;
    }

    public BluetoothGattCharacteristic getTimeSyncWriteCharacteristic() {
        return mTimeSyncWriteCharacteristic;
    }

    public BluetoothGattCharacteristic getAlarmWriteReadCharacteristic() {
        return mAlarmWriteReadCharacteristic;
    }

    public BluetoothGattCharacteristic getColorFadeWriteCharacteristic() {
        return mColorFadeWriteCharacteristic;
    }
}
