/*
 * The Bluetooth LE engine as a bound Service: it scans for devices offering given services,
 * connects to them (directly, or again by itself for the addresses kept in the auto-connect set),
 * discovers their services, writes command frames a set interval apart and reads characteristics.
 * A subclass supplies the protocol through the abstract hooks: it builds its channel once the
 * services are known, sends its first commands, and receives what the device replies or confirms.
 * Connection changes go to one ConnectStateCallback on the main thread, and, when asked, out as a
 * broadcast.
 */
package com.quavidex.blelib.ble.bleapi;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;
import android.os.ParcelUuid;
import android.os.SystemClock;
import android.util.Log;

import com.quavidex.blelib.ble.blesdk.callback.BleScanCallback;
import com.quavidex.blelib.ble.blesdk.callback.ConnectStateCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public abstract class BlePublicApi extends Service {
    private static final String TAG = "BlePublicApi";

    /**
     * Broadcast sent on every connection change when setNeedConnectStatusBroadcast(true) was
     * called; it carries the device address and the same state the ConnectStateCallback gets.
     */
    public static final String ACTION_CONNECT_STATE = "com.quavidex.blelib.ACTION_CONNECT_STATE";
    public static final String EXTRA_ADDRESS = "address";
    public static final String EXTRA_STATE = "state";

    // Results of startScanFilterByService and stopScan.
    private static final int SCAN_OK = 0;
    private static final int SCAN_BLE_UNAVAILABLE = 1;
    private static final int SCAN_ALREADY_SCANNING = 4;

    // Connection states per address, as getConnectState returns them.
    private static final int STATE_IDLE = 0;
    private static final int STATE_CONNECTING = 1;
    /** The link is up and the services are being discovered. */
    private static final int STATE_CONNECTED = 2;
    private static final int STATE_DISCONNECTED = 4;
    /** Services discovered and the channel built: data may be written. */
    private static final int STATE_SERVICES_DISCOVERED = 8;

    /**
     * State given to the ConnectStateCallback when a device is lost, a connection attempt fails or
     * a disconnection is asked for; the screens read 4 as "disconnected" (0 is a device never
     * connected).
     */
    private static final int REPORT_DISCONNECTED = 4;

    /** Wait before a lost device of the auto-connect set is connected again. */
    private static final int RECONNECT_DELAY_MS = 1000;

    private boolean mNeedAutoReConnect;
    private boolean mNeedConnectStatusBroadcast;
    private int mScanTimeBeforeConnect = 10 * 1000;
    private boolean mNeedClearReConnectSetAfterBleOff;
    private int mCmdSendIntervalMs;

    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private BluetoothAdapter mBluetoothAdapter;
    private volatile ConnectStateCallback mConnectStateCallback;

    // Guarded by this.
    private final Map<String, BluetoothGatt> mGatts = new HashMap<>();
    private final Map<String, Integer> mConnectStates = new HashMap<>();
    private final Set<String> mAutoConnectSet = new LinkedHashSet<>();

    /**
     * Scanning has its own lock: scan results may reach the caller inside startScan, and the
     * caller may hold its own lock while calling into this service.
     */
    private final Object mScanLock = new Object();
    private LeScanCallback mScanCallback;

    /*
     * Hooks of the protocol layer.
     */

    /** Drops the channel of one device; called when it disconnects. */
    public abstract void removeCommunication(String addr);

    /** Drops every channel; called when Bluetooth goes off. */
    public abstract void removeAllCommunication();

    /** Builds the channel of a device whose services were just discovered. */
    public abstract boolean getCommunication(String addr);

    public abstract boolean isCommunicating(String bluetoothAddr);

    /** Called once the device is connected and its channel built. */
    public abstract void sendCmdAfterConnected(String address);

    /** Data read from, or notified by, the device. */
    public abstract void parseData(String address, byte[] data);

    /**
     * Result of a reliable write. No write made here is a reliable one, so it is not called; it
     * is part of the protocol layer's contract.
     */
    public abstract void reliableWriteDataCallback(String address, byte[] realValues, int status);

    /** Bytes the device confirmed as written. */
    public abstract void writeDataCallback(String address, byte[] values);

    /*
     * Settings.
     */

    /** Whether a device of the auto-connect set that is lost is connected again. */
    protected void setNeedAutoReConnect(boolean needAutoReConnect) {
        mNeedAutoReConnect = needAutoReConnect;
    }

    /** Whether connection changes are also sent as an ACTION_CONNECT_STATE broadcast. */
    protected void setNeedConnectStatusBroadcast(boolean needConnectStatusBroadcast) {
        mNeedConnectStatusBroadcast = needConnectStatusBroadcast;
    }

    /**
     * How long a direct connection attempt looks for the device (connection and service
     * discovery) before it is given up.
     */
    protected void setScanTimeBeforeConnect(int scanTimeMs) {
        mScanTimeBeforeConnect = scanTimeMs;
    }

    /** Whether the auto-connect set is emptied when Bluetooth goes off. */
    protected void setNeedClearReConnectSetAfterBleOff(boolean needClear) {
        mNeedClearReConnectSetAfterBleOff = needClear;
    }

    /** Time between two frames of one writeData call. */
    protected void setCmdSendIntervalMs(int intervalMs) {
        mCmdSendIntervalMs = intervalMs;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        BluetoothManager manager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
        mBluetoothAdapter = manager != null ? manager.getAdapter() : null;
        registerReceiver(mAdapterStateReceiver, new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED));
    }

    @Override
    public void onDestroy() {
        unregisterReceiver(mAdapterStateReceiver);
        stopScan(null);
        List<BluetoothGatt> gatts;
        synchronized (this) {
            gatts = new ArrayList<>(mGatts.values());
            mGatts.clear();
            mConnectStates.clear();
        }
        for (BluetoothGatt gatt : gatts) {
            closeGatt(gatt);
        }
        mMainHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    public void setConnectCallbackToUI(ConnectStateCallback connectStateCallback) {
        mConnectStateCallback = connectStateCallback;
    }

    /**
     * 0 when Bluetooth is on, 1 when it is off or missing.
     */
    public int getBleAdapterState() {
        return isBleOn() ? 0 : 1;
    }

    private boolean isBleOn() {
        return mBluetoothAdapter != null && mBluetoothAdapter.isEnabled();
    }

    /*
     * Scanning.
     */

    /**
     * Starts a scan for devices advertising one of the services; each result goes to the callback.
     *
     * @return 0 scan started, 1 Bluetooth off or unavailable, 4 a scan is already running
     */
    public int startScanFilterByService(BleScanCallback callback, UUID[] serviceUuids) {
        synchronized (mScanLock) {
            BluetoothLeScanner scanner = getLeScanner();
            if (scanner == null) {
                return SCAN_BLE_UNAVAILABLE;
            }
            if (mScanCallback != null) {
                return SCAN_ALREADY_SCANNING;
            }
            List<ScanFilter> filters = new ArrayList<>();
            if (serviceUuids != null) {
                for (UUID uuid : serviceUuids) {
                    filters.add(new ScanFilter.Builder().setServiceUuid(new ParcelUuid(uuid)).build());
                }
            }
            ScanSettings settings = new ScanSettings.Builder()
                    .setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY).build();
            mScanCallback = new LeScanCallback(callback);
            scanner.startScan(filters, settings, mScanCallback);
            return SCAN_OK;
        }
    }

    /**
     * Stops the running scan. Only one scan runs at a time; callback may name it, or be null.
     *
     * @return 0 stopped (or nothing to stop), 1 Bluetooth off or unavailable
     */
    public int stopScan(BleScanCallback callback) {
        synchronized (mScanLock) {
            if (mScanCallback == null
                    || (callback != null && callback != mScanCallback.mBleScanCallback)) {
                return SCAN_OK;
            }
            BluetoothLeScanner scanner = getLeScanner();
            if (scanner != null) {
                scanner.stopScan(mScanCallback);
            }
            mScanCallback = null;
            return scanner != null ? SCAN_OK : SCAN_BLE_UNAVAILABLE;
        }
    }

    private BluetoothLeScanner getLeScanner() {
        return isBleOn() ? mBluetoothAdapter.getBluetoothLeScanner() : null;
    }

    private class LeScanCallback extends ScanCallback {
        final BleScanCallback mBleScanCallback;

        LeScanCallback(BleScanCallback bleScanCallback) {
            mBleScanCallback = bleScanCallback;
        }

        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            if (mBleScanCallback != null) {
                ScanRecord record = result.getScanRecord();
                mBleScanCallback.onScanCallback(result.getDevice(), result.getRssi(),
                        record != null ? record.getBytes() : null);
            }
        }

        @Override
        public void onScanFailed(int errorCode) {
            Log.e(TAG, "scan failed: " + errorCode);
            synchronized (mScanLock) {
                if (mScanCallback == this) {
                    mScanCallback = null;
                }
            }
        }
    }

    /*
     * Connecting.
     */

    /** Connects to the device, giving up after the scan time if it is not found. */
    public void connectDirectlyNotSetCallback(String address) {
        connect(address, false);
    }

    /** Like connectDirectlyNotSetCallback, and keeps the device in the auto-connect set. */
    public void autoConnectDirectlyNotSetCallback(String address) {
        addAutoConnectSet(address);
        connect(address, false);
    }

    /**
     * Disconnects on request: the device is not connected again by itself, even when it is in the
     * auto-connect set (connectAutoConnectSet still connects it).
     */
    public void disconnect(String address) {
        BluetoothGatt gatt;
        synchronized (this) {
            mConnectStates.remove(address);
            gatt = mGatts.remove(address);
            if (gatt == null) {
                return;
            }
            mMainHandler.removeCallbacksAndMessages(gatt);
            reportConnectState(address, REPORT_DISCONNECTED);
        }
        closeGatt(gatt);
        removeCommunication(address);
    }

    public synchronized void addAutoConnectSet(String address) {
        mAutoConnectSet.add(address);
    }

    public synchronized void removeAutoConnectSet(String address) {
        mAutoConnectSet.remove(address);
    }

    /** Empties the auto-connect set. */
    public synchronized void clearAutoConnectSet() {
        mAutoConnectSet.clear();
    }

    /**
     * Connects every device of the auto-connect set that is neither connected nor connecting; the
     * system keeps looking for those out of reach.
     */
    public void connectAutoConnectSet() {
        List<String> addresses;
        synchronized (this) {
            addresses = new ArrayList<>(mAutoConnectSet);
        }
        for (String address : addresses) {
            connect(address, true);
        }
    }

    /**
     * @param autoConnect false for a direct attempt, given up after the scan time; true to let the
     *                    system wait for the device
     */
    private synchronized void connect(String address, boolean autoConnect) {
        if (!isBleOn() || !BluetoothAdapter.checkBluetoothAddress(address)) {
            if (!autoConnect) {
                reportConnectState(address, REPORT_DISCONNECTED);
            }
            return;
        }
        BluetoothGatt gatt = mGatts.get(address);
        if (gatt != null) {
            // Already connected or connecting; a direct request puts a limit on a waiting attempt.
            if (!autoConnect && getConnectState(address) == STATE_CONNECTING) {
                scheduleConnectTimeout(address, gatt);
            }
            return;
        }
        BluetoothDevice device = mBluetoothAdapter.getRemoteDevice(address);
        gatt = device.connectGatt(this, autoConnect, mGattCallback);
        if (gatt == null) {
            mConnectStates.put(address, STATE_DISCONNECTED);
            reportConnectState(address, REPORT_DISCONNECTED);
            return;
        }
        mGatts.put(address, gatt);
        mConnectStates.put(address, STATE_CONNECTING);
        reportConnectState(address, BluetoothProfile.STATE_CONNECTING);
        if (!autoConnect) {
            scheduleConnectTimeout(address, gatt);
        }
    }

    private void scheduleConnectTimeout(final String address, final BluetoothGatt gatt) {
        mMainHandler.removeCallbacksAndMessages(gatt);
        mMainHandler.postAtTime(new Runnable() {
            @Override
            public void run() {
                if (getConnectState(address) != STATE_SERVICES_DISCOVERED) {
                    Log.e(TAG, "connect timeout: " + address);
                    onConnectionLost(address, gatt);
                }
            }
        }, gatt, SystemClock.uptimeMillis() + mScanTimeBeforeConnect);
    }

    /**
     * The device behind gatt was lost, or could not be connected: it is reported disconnected and,
     * when it is in the auto-connect set and auto-reconnect is on, connected again a little later.
     */
    private void onConnectionLost(final String address, BluetoothGatt gatt) {
        synchronized (this) {
            if (mGatts.get(address) != gatt) {
                return;
            }
            mGatts.remove(address);
            mMainHandler.removeCallbacksAndMessages(gatt);
            mConnectStates.put(address, STATE_DISCONNECTED);
            reportConnectState(address, REPORT_DISCONNECTED);
            if (mNeedAutoReConnect && mAutoConnectSet.contains(address)) {
                mMainHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        reconnect(address);
                    }
                }, RECONNECT_DELAY_MS);
            }
        }
        closeGatt(gatt);
        removeCommunication(address);
    }

    private synchronized void reconnect(String address) {
        // Skipped when the device was disconnected on request or connected again meanwhile.
        if (mNeedAutoReConnect && mAutoConnectSet.contains(address)
                && getConnectState(address) == STATE_DISCONNECTED) {
            connect(address, true);
        }
    }

    private void closeGatt(BluetoothGatt gatt) {
        gatt.disconnect();
        gatt.close();
    }

    /**
     * Posts the state to the ConnectStateCallback (and the broadcast) on the main thread:
     * BluetoothProfile.STATE_CONNECTING (1), STATE_CONNECTED (2, services discovered and channel
     * built) or 4 (disconnected).
     */
    private void reportConnectState(final String address, final int state) {
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                ConnectStateCallback callback = mConnectStateCallback;
                if (callback != null) {
                    callback.onConnectStateCallback(address, state);
                }
                if (mNeedConnectStatusBroadcast) {
                    Intent intent = new Intent(ACTION_CONNECT_STATE);
                    intent.putExtra(EXTRA_ADDRESS, address);
                    intent.putExtra(EXTRA_STATE, state);
                    sendBroadcast(intent);
                }
            }
        });
    }

    /**
     * The state in the terms of the screens: 0 unknown, 1 connecting (until the services are
     * discovered), 2 connected, 4 disconnected.
     */
    public int getDeviceConnectState(String address) {
        switch (getConnectState(address)) {
            case STATE_SERVICES_DISCOVERED:
                return BluetoothProfile.STATE_CONNECTED;
            case STATE_CONNECTING:
            case STATE_CONNECTED:
                return BluetoothProfile.STATE_CONNECTING;
            case STATE_DISCONNECTED:
                return REPORT_DISCONNECTED;
            default:
                return STATE_IDLE;
        }
    }

    /**
     * 0 unknown, 1 connecting, 2 link up and discovering services, 4 disconnected, 8 services
     * discovered (ready for data).
     */
    public synchronized int getConnectState(String address) {
        Integer state = mConnectStates.get(address);
        return state != null ? state : STATE_IDLE;
    }

    /*
     * Data.
     */

    /**
     * The characteristic of a discovered service of the device, or null.
     */
    public synchronized BluetoothGattCharacteristic getWriteCharacteristic(String address, UUID serviceUuid,
                                                                         UUID characteristicUuid) {
        BluetoothGatt gatt = mGatts.get(address);
        if (gatt == null) {
            return null;
        }
        BluetoothGattService service = gatt.getService(serviceUuid);
        return service != null ? service.getCharacteristic(characteristicUuid) : null;
    }

    /**
     * Writes the frames in order: the first at once, each next one the command interval later (on
     * the main thread).
     *
     * @return whether the first frame was accepted; false for a null characteristic, no frames or
     * a device that is not connected
     */
    public boolean writeData(final String address, final BluetoothGattCharacteristic characteristic,
                             ArrayList<byte[]> datas) {
        if (characteristic == null || datas == null || datas.isEmpty()) {
            return false;
        }
        BluetoothGatt gatt = getReadyGatt(address);
        if (gatt == null || !writeFrame(gatt, characteristic, datas.get(0))) {
            return false;
        }
        for (int i = 1; i < datas.size(); i++) {
            final byte[] frame = datas.get(i);
            mMainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    BluetoothGatt readyGatt = getReadyGatt(address);
                    if (readyGatt != null) {
                        writeFrame(readyGatt, characteristic, frame);
                    }
                }
            }, (long) i * mCmdSendIntervalMs);
        }
        return true;
    }

    private boolean writeFrame(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, byte[] frame) {
        synchronized (characteristic) {
            characteristic.setValue(frame);
            return gatt.writeCharacteristic(characteristic);
        }
    }

    /**
     * Asks the device for the characteristic's value; it arrives in parseData.
     */
    public boolean readData(String address, BluetoothGattCharacteristic characteristic) {
        BluetoothGatt gatt = getReadyGatt(address);
        return characteristic != null && gatt != null && gatt.readCharacteristic(characteristic);
    }

    private synchronized BluetoothGatt getReadyGatt(String address) {
        return getConnectState(address) == STATE_SERVICES_DISCOVERED ? mGatts.get(address) : null;
    }

    private synchronized boolean isCurrent(BluetoothGatt gatt) {
        return mGatts.get(gatt.getDevice().getAddress()) == gatt;
    }

    /**
     * Lets notifications of the device's notifying characteristics reach onCharacteristicChanged.
     */
    private void enableNotifications(BluetoothGatt gatt) {
        for (BluetoothGattService service : gatt.getServices()) {
            for (BluetoothGattCharacteristic characteristic : service.getCharacteristics()) {
                if ((characteristic.getProperties() & BluetoothGattCharacteristic.PROPERTY_NOTIFY) != 0) {
                    gatt.setCharacteristicNotification(characteristic, true);
                }
            }
        }
    }

    private final BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            String address = gatt.getDevice().getAddress();
            if (status == BluetoothGatt.GATT_SUCCESS && newState == BluetoothProfile.STATE_CONNECTED) {
                synchronized (BlePublicApi.this) {
                    if (!isCurrent(gatt)) {
                        return;
                    }
                    mConnectStates.put(address, STATE_CONNECTED);
                }
                if (!gatt.discoverServices()) {
                    Log.e(TAG, "discoverServices failed: " + address);
                    onConnectionLost(address, gatt);
                }
            } else if (status != BluetoothGatt.GATT_SUCCESS || newState == BluetoothProfile.STATE_DISCONNECTED) {
                onConnectionLost(address, gatt);
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            String address = gatt.getDevice().getAddress();
            if (status != BluetoothGatt.GATT_SUCCESS) {
                onConnectionLost(address, gatt);
                return;
            }
            synchronized (BlePublicApi.this) {
                if (!isCurrent(gatt)) {
                    return;
                }
                mMainHandler.removeCallbacksAndMessages(gatt);
                mConnectStates.put(address, STATE_SERVICES_DISCOVERED);
            }
            enableNotifications(gatt);
            if (!getCommunication(address)) {
                Log.e(TAG, "no communication channel: " + address);
                onConnectionLost(address, gatt);
                return;
            }
            sendCmdAfterConnected(address);
            reportConnectState(address, BluetoothProfile.STATE_CONNECTED);
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            onCharacteristicRead(gatt, characteristic, characteristic.getValue(), status);
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic,
                                         byte[] value, int status) {
            if (status == BluetoothGatt.GATT_SUCCESS && value != null && isCurrent(gatt)) {
                parseData(gatt.getDevice().getAddress(), value);
            }
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            onCharacteristicChanged(gatt, characteristic, characteristic.getValue());
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic,
                                            byte[] value) {
            if (value != null && isCurrent(gatt)) {
                parseData(gatt.getDevice().getAddress(), value);
            }
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            byte[] value = characteristic.getValue();
            if (status == BluetoothGatt.GATT_SUCCESS && value != null && isCurrent(gatt)) {
                writeDataCallback(gatt.getDevice().getAddress(), value);
            }
        }
    };

    /**
     * Bluetooth off: every connection is closed and reported disconnected, the scan is forgotten,
     * and the auto-connect set is emptied if so set. Bluetooth on: the set is connected again when
     * auto-reconnect is on.
     */
    private final BroadcastReceiver mAdapterStateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
            if (state == BluetoothAdapter.STATE_OFF) {
                onBluetoothOff();
            } else if (state == BluetoothAdapter.STATE_ON && mNeedAutoReConnect) {
                connectAutoConnectSet();
            }
        }
    };

    private void onBluetoothOff() {
        synchronized (mScanLock) {
            mScanCallback = null;
        }
        List<BluetoothGatt> gatts;
        synchronized (this) {
            gatts = new ArrayList<>(mGatts.values());
            for (Map.Entry<String, BluetoothGatt> entry : mGatts.entrySet()) {
                mMainHandler.removeCallbacksAndMessages(entry.getValue());
                mConnectStates.put(entry.getKey(), STATE_DISCONNECTED);
                reportConnectState(entry.getKey(), REPORT_DISCONNECTED);
            }
            mGatts.clear();
            if (mNeedClearReConnectSetAfterBleOff) {
                mAutoConnectSet.clear();
            }
        }
        for (BluetoothGatt gatt : gatts) {
            closeGatt(gatt);
        }
        removeAllCommunication();
    }
}
