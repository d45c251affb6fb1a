/*
 * Keeps one CommunicationChannelBeanLight per device address in a map guarded by the object's
 * lock. getCommunication looks up the five lamp write characteristics through BleApi, four in
 * LIGHT_SERVICE and the horse race one in LIGHT_SERVICE_HORSE, and stores a channel when at least
 * one is found. getCommunicationChannel and isCommunicating read that map, and the remove methods
 * drop entries. A later getCommunication for the same address replaces the earlier channel.
 */
package com.quavidex.uzao.ble;

import android.bluetooth.BluetoothGattCharacteristic;
import android.util.Log;

import com.quavidex.blelib.ble.bleapi.Communication;

import java.util.HashMap;
import java.util.Map;

public class CommunicationImpLight implements Communication<CommunicationChannelBeanLight> {
    private static final String TAG = "Communication";
    /**
     * Keyed by device address; every read and write of this plain HashMap goes through one of the
     * synchronized methods below.
     */
    private Map<String, CommunicationChannelBeanLight> communicationChannelMap = new HashMap();
    BleApi mBleApiBtLight;

    public CommunicationImpLight(BleApi mBleApiBtLight) {
        this.mBleApiBtLight = mBleApiBtLight;
    }


    /**
     * Skips a null address or channel with a log line, so the map never holds a null key or value.
     */
    private synchronized void addCommunicationChannel(String addr, CommunicationChannelBeanLight communicationChannel) {
        if (addr == null || communicationChannel == null) {
            Log.e(TAG, "addCommunicationChannel addr == null || channel == null");
            return;
        }
        communicationChannelMap.put(addr, communicationChannel);
    }

    public synchronized void removeCommunicationChannel(String addr) {
        if (addr == null) {
            Log.e(TAG, "removeCommunicationChannel addr == null");
        }
        communicationChannelMap.remove(addr);
    }

    @Override
    public synchronized CommunicationChannelBeanLight getCommunicationChannel(String addr) {
        if (addr == null) {
            Log.e(TAG, "removeCommunicationChannel addr == null");
        }
        return communicationChannelMap.get(addr);
    }

    public synchronized void removeAllCommunicationChannel() {
        communicationChannelMap.clear();
    }


    @Override
    public void removeAllCommunication() {
        removeAllCommunicationChannel();
    }

    @Override
    public void removeCommunication(String addr) {
        removeCommunicationChannel(addr);
    }

    @Override
    public boolean getCommunication(String addrStr) {
        BluetoothGattCharacteristic writeCharHorseRacing = mBleApiBtLight.getWriteCharacteristic(addrStr,
                ProtocolBtLight.LIGHT_SERVICE_HORSE, ProtocolBtLight.HORSE_RACE_LAMP_CHARACTERISTIC_WRITE); //走马灯模式写入 horse

        BluetoothGattCharacteristic writeCharColor = mBleApiBtLight.getWriteCharacteristic(addrStr,
                ProtocolBtLight.LIGHT_SERVICE, ProtocolBtLight.COLOR_CHARACTERISTIC_WRITE); //RGB指令通道

        BluetoothGattCharacteristic writeCharTimer = mBleApiBtLight.getWriteCharacteristic(addrStr,
                ProtocolBtLight.LIGHT_SERVICE, ProtocolBtLight.TIMESYNC_CHARACTERISTIC_WRITE); //时间同步指令通道

        BluetoothGattCharacteristic writeCharAlarm = mBleApiBtLight.getWriteCharacteristic(addrStr,
                ProtocolBtLight.LIGHT_SERVICE, ProtocolBtLight.ALARM_CHARACTERISTIC_WRITE_READ);

        BluetoothGattCharacteristic writeCharCFade = mBleApiBtLight.getWriteCharacteristic(addrStr,
                ProtocolBtLight.LIGHT_SERVICE, ProtocolBtLight.COLOR_FADE_CHARACTERISTIC_WRITE);// 渐变

        // A channel is stored when any one of the five characteristics is found; the missing ones
        // stay null in the bean, so callers must check each getter's result.
        if (writeCharColor == null && writeCharTimer == null && writeCharAlarm == null && writeCharCFade == null && writeCharHorseRacing == null) {
            return false;
        }
        CommunicationChannelBeanLight channel = new CommunicationChannelBeanLight(writeCharColor, writeCharTimer, writeCharAlarm, writeCharCFade, writeCharHorseRacing);

        addCommunicationChannel(addrStr, channel);

        return true;

    }

    @Override
    public boolean isCommunicating(String bluetoothAddr) {
        // All three must hold: adapter state 0, connect state 8, and a stored channel for the
        // address; a connected device that was never passed to getCommunication reads as not
        // communicating.
        if (mBleApiBtLight.getBleAdapterState() == 0
                && 8 == mBleApiBtLight.getConnectState(bluetoothAddr)
                && getCommunicationChannel(bluetoothAddr) != null) {
            return true;
        } else {
            return false;
        }
    }
}
