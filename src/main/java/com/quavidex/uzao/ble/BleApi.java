/*
 * A Bluetooth service that sets up the BlePublicApi base in onCreate and then routes work two
 * ways. Connection bookkeeping (remove, get, isCommunicating) goes to a CommunicationAllImp built
 * in onCreate. Connection, received-data and write callbacks go to the Protocol supplied through
 * setProtocol. Callbacks that arrive while no protocol is set are silently dropped. Clients bound
 * in the same process receive the LocalBinder and call this instance directly.
 */
package com.quavidex.uzao.ble;

import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

import com.quavidex.blelib.ble.bleapi.BlePublicApi;

public class BleApi extends BlePublicApi {
    private final static String TAG = "BlePublicApi";
    /**
     * One binder instance is created per service and returned to every client that binds.
     */
    private final IBinder binder = new LocalBinder();
    private Protocol mProtocol;

    public final static String BLEAPI_PEDOMETER_VERSION = "V1.0.0";//蓝牙部分api版本
    /**
     * 10 * 1000 = 10000, the value handed to setScanTimeBeforeConnect in onCreate.
     */
    private final static int SCAN_TIME_BEFORE_CONNECT = 10 * 1000;
    private final static boolean NEED_CONNECT_STATUS_BROADCAST = true;
    private final static boolean NEED_AUTO_RECONNECT = true;
    CommunicationAllImp mCommunication;


    public void setProtocol(Protocol protocol) {
        mProtocol = protocol;
    }

    /**
     * The class is inner (non-static), so it holds the enclosing service, and getService hands
     * that same object to the bound client.
     */
    public class LocalBinder extends Binder {
        public BleApi getService() {
            return BleApi.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        Log.e(TAG, "onbind");
        return binder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        super.setNeedAutoReConnect(NEED_AUTO_RECONNECT);
        super.setNeedConnectStatusBroadcast(NEED_CONNECT_STATUS_BROADCAST);//暂时选择全局广播
        super.setScanTimeBeforeConnect(SCAN_TIME_BEFORE_CONNECT);
        super.setNeedClearReConnectSetAfterBleOff(false); //不是断开请求，蓝牙断开后需要重新尝试连接

        super.setCmdSendIntervalMs(20);//分包发送每帧间时间间隔
        // The communication-bookkeeping methods below dereference mCommunication without a check,
        // so they throw NullPointerException if called before onCreate.
        mCommunication = new CommunicationAllImp(this);
    }


    @Override
    public void removeCommunication(String addr) {
        mCommunication.removeCommunication(addr);
    }

    @Override
    public void removeAllCommunication() {
        mCommunication.removeAllCommunication();
    }

    @Override
    public boolean getCommunication(String addr) {
        return mCommunication.getCommunication(addr);
    }

    @Override
    public boolean isCommunicating(String bluetoothAddr) {
        return mCommunication.isCommunicating(bluetoothAddr);
    }

    @Override
    public void sendCmdAfterConnected(String address) {
        // The null check makes these four callbacks no-ops until setProtocol has been called.
        if (mProtocol != null)
            mProtocol.sendCmdAfterConnected(address);
    }

    @Override
    public void parseData(String address, byte[] data) {
        if (mProtocol != null)
            mProtocol.parseData(address, data);
    }

    @Override
    public void reliableWriteDataCallback(String address, byte[] realValues, int status) {
        if (mProtocol != null)
            mProtocol.reliableWriteDataCallback(address, realValues, status);
    }

    @Override
    public void writeDataCallback(String address, byte[] values) {
        if (mProtocol != null)
            mProtocol.writeDataCallback(address, values);
    }

}
