/*
 * Keeps a single app-wide coordinator between screens and a bound BLE service for a set of lights:
 * it scans for devices, tracks connection history and state, and sends colour and effect commands
 * to every connected device. Scan results arrive on a worker thread and go into a discovered list.
 * A timer or a state change then merges that list with the connection-history map and posts a
 * snapshot through a main-looper Handler, which calls notifyObservers. Connection callbacks from
 * the service update the history map and the connected-address list in the same way. `init` must
 * run before `getInstance`, and most methods do nothing until the service binding has delivered
 * `mBleService`.
 */
package com.quavidex.uzao.ble;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import com.quavidex.baselibrary.utils.DebugLog;
import com.quavidex.blelib.ble.blesdk.callback.BleScanCallback;
import com.quavidex.blelib.ble.blesdk.callback.ConnectStateCallback;
import com.quavidex.uzao.entity.DeviceEntity;
import com.quavidex.uzao.entity.ObserverEntity;
import com.quavidex.uzao.utils.Constants;
import com.quavidex.uzao.utils.SharedPreferencesUtil;
import com.quavidex.uzao.utils.TextUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

/**
 * Observers receive an ObserverEntity whose type is a Message ordinal. Its obj is either a list of
 * DeviceEntity (SCAN_RESULT) or one DeviceEntity carrying a MAC address and status
 * (CONNECT_STATUS).
 */
public class BleManager extends Observable {
    /**
     * Static and public, so it is shared process-wide. It is set on the first RINGING broadcast
     * and cleared on IDLE, so the ringing effect fires once per incoming call.
     */
    public static boolean incomingFlag = false;
    private boolean isScanning;
    /**
     * Six-hex-digit colour strings; each is split into three two-character channel values by
     * sendSevenColor.
     */
    public String[] sevenColor = {"FFFF00", "Ff0000", "0000Ff", "00FF00", "00FFFF", "FF00Ff", "FF7a00"};
    private static final String TAG = "BleManager";
    /**
     * When mClearCount reaches this value, postHandlerScanResult empties the discovered list after
     * publishing it.
     */
    private static final int CLEAR_CACHE_TIMES = 4;
    /**
     * Period in milliseconds of the timer that republishes scan results while devices are being
     * found.
     */
    private static final int SCAN_TIME_DELAY_2_SEND = 3 * 1000;
    /**
     * Devices discovered by the current scan, deduplicated by MAC address; guarded by the
     * singleton's monitor.
     */
    private ArrayList<DeviceEntity> mDeviceEntityLists = new ArrayList<>();
    /**
     * Scratch list rebuilt on every postHandlerScanResult call; observers get a copy of it, never
     * this list itself.
     */
    private ArrayList<DeviceEntity> mUpdateDeviceLists = new ArrayList<>();
    /**
     * Addresses currently reported as connected, without duplicates. Every broadcast command
     * iterates over this list.
     */
    private ArrayList<String> mConnectedMacLists = new ArrayList<>();
    /**
     * Connection history keyed by MAC address, in insertion order. It is loaded by
     * setMacAddrSp2Cache and its statuses are updated by the connect callback.
     */
    private LinkedHashMap<String, DeviceEntity> mDeviceEntityMap = new LinkedHashMap<>();
    /**
     * Addresses that must be dropped as soon as they report connected. Only keys are used;
     * connect2Device and connect2DeviceNotAutoConnect clear it.
     */
    private HashMap<String, String> mCacheInvalidConnected = new HashMap<String, String>();
    /**
     * Protocol instances keyed by class name, so registerProtocol creates each class only once.
     */
    private HashMap<String, Protocol> mProtocolMaps = new HashMap<String, Protocol>();
    private Handler mReceiveHandler;
    private Context mAppContext;

    private ProtocolBtLight mProtocolBtLight;
    private Timer mScanTimer;
    /**
     * Effect byte from the last sendFadeColor call, kept so setFadeColor(byte) can resend it with
     * a new speed.
     */
    private byte effect;
    /**
     * Counts timer ticks since the last clear of the discovered list.
     */
    private int mClearCount = 0;

    /**
     * volatile so the double-checked read in init sees a fully built instance.
     */
    private volatile static BleManager instance = null;
    /**
     * Result of the most recent setColor write, returned unchanged when no protocol is registered;
     * it starts at 1.
     */
    private int okWrite = 1;
    private BleApi mBleService;
    private BluetoothStatusBroadcast mBluetoothStatusBroadcast;
    private Random rand;

    private static String incoming_number;

    private final Handler mHandler;

    public int getPosition() {
        return position;
    }

    private int position;

    /**
     * Expects at least six characters, read as three two-character channels; a shorter string
     * makes substring throw.
     */
    public void setColor(String code, int brightness) {
        setColor(code.substring(0, 2), code.substring(2, 4), code.substring(4, 6), brightness);
    }

    /**
     * One receiver serves all four registered actions. Each helper checks the action itself, so at
     * most one of them acts on a given intent.
     */
    private class BluetoothStatusBroadcast extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            onActionStateChanged(intent, action);
            onRandom(intent);
            onSevenColor(intent);
            onActionPhoneStateChanged(context, intent);
        }
    }

    /**
     * Goes through mHandler so observers are always notified on the main looper, even when the
     * caller is a scan thread or a Timer thread.
     */
    private void sendMessage(Message msgType, Object object) {
        ObserverEntity observerEntity = new ObserverEntity();
        observerEntity.type = msgType.ordinal();
        observerEntity.obj = object;
        mHandler.obtainMessage(msgType.ordinal(), observerEntity).sendToTarget();
    }

    public enum Message {
        SCAN_RESULT, CONNECT_STATUS;

        /**
         * Cached once because values() returns a new array on each call.
         */
        private static final Message[] values = values();

        /**
         * Maps a Handler what code back to its constant; out-of-range codes yield null.
         */
        public static Message valueOf(int what) {
            return (what < 0 || what >= values.length) ? null : values[what];
        }
    }

    /**
     * Uses the main looper of the given context so handleMessage runs on the UI thread.
     */
    private BleManager(Context context) {
        mAppContext = context;
        mHandler = new Handler(mAppContext.getMainLooper()) {
            @Override
            public void handleMessage(android.os.Message msg) {
                super.handleMessage(msg);
                BleManager.this.handleMessage(msg);
            }
        };

    }

    /**
     * Creates the instance, binds the service and registers the receiver exactly once; later calls
     * do nothing, even with a different context.
     */
    public static synchronized void init(Context context) {
        if (instance == null) {
            synchronized (BleManager.class) {
                if (instance == null) {
                    instance = new BleManager(context);
                    instance.initBleService();
                    instance.registerBluetoothStatusBroadcast();
                }
            }
        }
    }

    /**
     * Fails fast with an exception if init has not been called.
     */
    public static BleManager getInstance() {
        if (instance == null)
            throw new IllegalArgumentException("BleConnector instance is NULL, please To initialize");
        return instance;
    }

    private void initBleService() {
        Intent intent = new Intent(mAppContext, BleApi.class);
        mAppContext.bindService(intent, mServiceConnection, Service.BIND_AUTO_CREATE);
    }

    /**
     * The binding completes asynchronously, so mBleService stays null until onServiceConnected. It
     * is also reset to null if the service process goes away.
     */
    private ServiceConnection mServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            DebugLog.i("ServiceConnection success");
            mBleService = ((BleApi.LocalBinder) iBinder).getService(); //获取service对象
            mBleService.setConnectCallbackToUI(mConnectStateCallback);			 //注册蓝牙连接状态回调接口到Ui
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            mBleService = null;
            DebugLog.e("ServiceConnection fail");
        }
    };

    /**
     * Both message types are forwarded the same way. setChanged is required, or notifyObservers
     * would do nothing.
     */
    private void handleMessage(android.os.Message msg) {
        Message message = Message.valueOf(msg.what);
        switch (message) {
            case SCAN_RESULT:
                setChanged();
                notifyObservers(msg.obj);
                break;
            case CONNECT_STATUS:
                setChanged();
                notifyObservers(msg.obj);
                break;
        }
    }

    @Override
    public synchronized void addObserver(Observer o) {
        super.addObserver(o);
        notifyConnectStatus();
    }

    /**
     * Reads each address's live state from the service, not from the history map. It therefore
     * needs the service to be bound.
     */
    public void notifyConnectStatus() {
        for (int i = 0; i < mConnectedMacLists.size(); i++) {
            String mac = mConnectedMacLists.get(i);
            DeviceEntity entity = new DeviceEntity();
            entity.setMacAddress(mac);
            entity.setStatus(mBleService.getDeviceConnectState(mac));
            sendMessage(Message.CONNECT_STATUS, entity);
        }
    }

    /**
     * A string literal, so both scan threads lock the same interned object; start and stop calls
     * to the service therefore never overlap.
     */
    String START_SCAN_LOCK = "start_scan_lock";

    /**
     * Replaces the history map and the service's auto-connect set with the given list, then asks
     * the service to connect to that set. Clearing first makes devices missing from the list drop
     * out. A null list or an unbound service leaves everything unchanged.
     */
    public void setMacAddrSp2Cache(ArrayList<DeviceEntity> lists) {
        if (null != lists && null != mBleService) {
            mBleService.clearAutoConnectSet();
            mDeviceEntityMap.clear();
            for (DeviceEntity er : lists) {
                er.setConnectHistoryEntity();
                mDeviceEntityMap.put(er.getMacAddress(), er);
                mBleService.addAutoConnectSet(er.getMacAddress());
            }
            mBleService.connectAutoConnectSet();
            notifyConnectStatus();
        }
    }

    /**
     * Publishes the current list at once, then starts a service-filtered scan on a worker thread
     * so the caller is not blocked by the lock.
     */
    public void startScanDevice(final boolean autoClearOldCache) {
        if (null == mBleService) return;
        postHandlerScanResult(autoClearOldCache);
        new Thread(new Runnable() {
            @Override
            public void run() {
                synchronized (START_SCAN_LOCK) {
                    // Each result is passed to addDevice on the scan callback's thread.
                    int state = mBleService.startScanFilterByService(new BleScanCallback() {
                        @Override
                        public void onScanCallback(BluetoothDevice device, int rssi, byte[] scanRecord) {
                            addDevice(device, rssi, scanRecord);
                        }
                    }, new UUID[]{ProtocolBtLight.LIGHT_SERVICE});
                    // The service's return code picks the follow-up: 0 marks scanning, 4
                    // republishes the list without clearing it, and 1 marks not scanning and sends
                    // a SCAN_RESULT with a null payload.
                    if (state == 0) {
                        isScanning = true;
                    } else if (state == 4) {
                        postHandlerScanResult(false);
                    } else if (state == 1) {
                        isScanning = false;
                        sendMessage(Message.SCAN_RESULT, null);
                    }
                }
            }
        }, "BleManger.startScanDevice").start();
    }

    /**
     * Copies the status into the stored history entity (if the MAC address is known) before
     * republishing, so the merged list places it correctly.
     */
    public void updateConnectDeviceStatus(DeviceEntity entity) {
        DeviceEntity updateStatusEntity = mDeviceEntityMap.get(entity.getMacAddress());
        if (updateStatusEntity != null) {
            updateStatusEntity.setStatus(entity.getStatus());
        }
        postHandlerScanResult(false);
    }

    /**
     * Cancels the republish timer first so no further snapshots are posted. With clearCacheFlag
     * set, it also empties the discovered list and resets the tick counter.
     */
    public void stopScanDevice(boolean clearCacheFlag) {
        if (null == mBleService) return;

        stopScanTimer();
        if (clearCacheFlag) {
            synchronized (BleManager.getInstance()) {
                mDeviceEntityLists.clear();
                mClearCount = 0;
            }
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                synchronized (START_SCAN_LOCK) {
                    // Runs under the same lock as the start thread, so a stop cannot interleave
                    // with a start that is still in progress.
                    int state = mBleService.stopScan(null);
                    DebugLog.i("stopScan, state=" + state);
                    isScanning = false;
                }
            }
        }, "BleManger.stopScanDevice").start();
    }

    /**
     * Setting the field to null lets the next newly found device start a fresh timer.
     */
    private void stopScanTimer() {
        if (null != mScanTimer) {
            mScanTimer.cancel();
            mScanTimer = null;
        }
    }

    /**
     * Updates the RSSI of a known MAC address, or adds a new device if it has a non-empty
     * advertised name. Devices without a name are skipped until a scan reports one.
     */
    private void addDevice(BluetoothDevice device, int rssi, byte[] scanRecord) {
        synchronized (BleManager.getInstance()) {
            boolean found = false;
            for (DeviceEntity er : mDeviceEntityLists) {
                if (er.getMacAddress().equals(device.getAddress())) {
                    found = true;
                    if (rssi != er.getRssi()) {
                        er.setRssi(rssi);
                    }
                    break;
                }
            }

            if (!found && !TextUtils.isEmpty(device.getName())) {
                DeviceEntity entity = new DeviceEntity(device, rssi, scanRecord);
                mDeviceEntityLists.add(entity);
                // Only the first new device creates the timer; later ones just join the list it
                // publishes.
                startCheckDeviceListsUpdate();
            }
        }
    }

    /**
     * The task posts immediately and then every 3000 ms, incrementing mClearCount after each post.
     * With ticks at 0, 3, 6 and 9 s the count reaches 4, so the tick at 12 s publishes and then
     * clears the list, which resets the count before it increments to 1.
     */
    private void startCheckDeviceListsUpdate() {
        if (null == mScanTimer) {
            mScanTimer = new Timer();
            TimerTask task = new TimerTask() {
                public void run() {
                    postHandlerScanResult(false);
                    mClearCount++;
                }
            };
            // Delay 0 means the first snapshot goes out as soon as the timer is created.
            mScanTimer.schedule(task, 0, SCAN_TIME_DELAY_2_SEND);
        }
    }

    //connected_devices first.
    public void postHandlerScanResult(boolean autoClearOldCache) {
        synchronized (BleManager.getInstance()) {

            // Forces the clear branch below for this call, so the list is published one last time
            // and then emptied.
            if (autoClearOldCache) {
                mClearCount = CLEAR_CACHE_TIMES;
                //clear cache
            }
            // Sorts discovered devices by name, ignoring case, for a stable display order.
            Collections.sort(mDeviceEntityLists, new Comparator<DeviceEntity>() {
                @Override
                public int compare(DeviceEntity o1, DeviceEntity o2) {
                    return o1.getDeviceName().compareToIgnoreCase(o2.getDeviceName());
                }
            });
            mUpdateDeviceLists.clear();
            // Connected or connecting history entries are placed first and removed from the
            // discovered list, so each appears once. Removal matches with DeviceEntity.equals.
            if (mDeviceEntityMap.size() > 0) {
                for (Map.Entry<String, DeviceEntity> entry : mDeviceEntityMap.entrySet()) {
                    DeviceEntity checkEntity = entry.getValue();
                    if (checkEntity.isConnected() || checkEntity.isConnecting()) {
                        checkEntity.setConnectHistoryEntity();
                        mUpdateDeviceLists.add(checkEntity);
                        delEleInLists(mDeviceEntityLists, checkEntity);
                    }
                }
            }
            // The remaining discovered devices follow. For example, with history A connected and
            // discovered [A, C], the output is [A, C] with A taken from the history map.
            mUpdateDeviceLists.addAll(mDeviceEntityLists);
            // The clear happens after the snapshot is built, so the published list still contains
            // the devices just cleared.
            if (mClearCount == CLEAR_CACHE_TIMES) {
                mDeviceEntityLists.clear();
                mClearCount = 0;
            }
            // A copy is sent because mUpdateDeviceLists is cleared on the next call while
            // observers may still hold it.
            sendMessage(Message.SCAN_RESULT, new ArrayList<>(mUpdateDeviceLists));
        }
    }

    /**
     * Persists the list, then reloads the in-memory history and auto-connect set from it, so
     * storage and cache stay in step.
     */
    public void setMacAddressJsonData(final ArrayList<DeviceEntity> lists) {
        SharedPreferencesUtil.setMacAddressJsonData(mAppContext, lists);
        setMacAddrSp2Cache(lists);
    }

    /**
     * Removes any stored entry for the same address, using a placeholder entity built from an
     * empty name and the MAC address, then appends the new device so it is last.
     */
    public void addMacAddrJsonData(DeviceEntity connectedDevice) {
        ArrayList<DeviceEntity> macAddrList = SharedPreferencesUtil.getMacAddressJsonData(mAppContext);
        delEleInLists(macAddrList, new DeviceEntity("", connectedDevice.getMacAddress()));
        macAddrList.add(connectedDevice);
        setMacAddressJsonData(macAddrList);
    }

    /**
     * Removes only the first element equal to entity and returns the same list; if nothing
     * matches, the list is unchanged.
     */
    private <T> List<T> delEleInLists(List<T> lists, T entity) {
        int index = -1;
        for (int i = 0; i < lists.size(); i++) {
            if (entity.equals(lists.get(i))) {
                index = i;
                break;
            }
        }
        if (index != -1) {
            lists.remove(index);
        }
        return lists;
    }

    /**
     * Clearing the invalid-connection map first means no address is refused once the user
     * explicitly asks to connect.
     */
    public void connect2Device(String address) {
        if (null == mBleService) return;
        mCacheInvalidConnected.clear();
        mBleService.autoConnectDirectlyNotSetCallback(address);
    }

    /**
     * Same as connect2Device, but calls the service's non-auto-connect direct connection.
     */
    public void connect2DeviceNotAutoConnect(String address) {
        if (null == mBleService) return;
        mCacheInvalidConnected.clear();
        mBleService.connectDirectlyNotSetCallback(address);
    }

    /**
     * Returns null, not an empty list, when there is no history.
     */
    public ArrayList<DeviceEntity> getConnectHistoryLists() {
        ArrayList<DeviceEntity> lists = null;
        if (mDeviceEntityMap.size() > 0) {
            lists = new ArrayList<>();
            for (Map.Entry<String, DeviceEntity> entry : mDeviceEntityMap.entrySet()) {
                DeviceEntity checkEntity = entry.getValue();
                // A copy, so the stored entity keeps its live status.
                checkEntity = new DeviceEntity(checkEntity.getDeviceName(), checkEntity.getMacAddress(), checkEntity.getSerialNumber(), checkEntity.getWhichShoe());
                // Every copy is marked as a history entry and given status 4, whatever the live
                // status is.
                checkEntity.setConnectHistoryEntity();
                checkEntity.setStatus(4);
                lists.add(checkEntity);
            }
        }
        return lists;
    }

    /**
     * Under the singleton's monitor, drops the address from the service, the history map, the
     * connected list and the persisted list, so it is not reconnected from any of them.
     */
    public void disconnect(String address) {
        if (null == mBleService) return;
        synchronized (BleManager.getInstance()) {
            mBleService.disconnect(address);
            mDeviceEntityMap.remove(address);
            delEleInLists(mConnectedMacLists, address);
            ArrayList<DeviceEntity> macAddrList = SharedPreferencesUtil.getMacAddressJsonData(mAppContext);
            delEleInLists(macAddrList, new DeviceEntity("", address));
            SharedPreferencesUtil.setMacAddressJsonData(mAppContext, macAddrList);
        }
    }

    /**
     * The address is refused at its next connected report; see the connect callback.
     */
    public void cacheInvalidConnected(String address) {
        mCacheInvalidConnected.put(address, address);
    }

    /**
     * Calls disconnect for each entry, so storage is read and rewritten once per device.
     */
    public void disconnectDirectLists(List<DeviceEntity> lists) {
        for (DeviceEntity entity : lists) {
            disconnect(entity.getMacAddress());
        }
    }

    /**
     * Only the auto-connect set is changed; the history map and the persisted list keep these
     * devices.
     */
    public void removeDirectLists2AutoConnect(List<DeviceEntity> lists) {
        if (null == mBleService) return;
        for (DeviceEntity entity : lists) {
            mBleService.removeAutoConnectSet(entity.getMacAddress());
        }
    }

    /**
     * Clears every record of known devices, including the persisted list via
     * setMacAddressJsonData(null). setMacAddrSp2Cache ignores the null, so the service's set is
     * cleared directly here.
     */
    public void disconnectAll() {
        mBleService.clearAutoConnectSet();
        mDeviceEntityMap.clear();
        mConnectedMacLists.clear();
        setMacAddressJsonData(null);
    }

    /**
     * Disconnects every history entry that is neither connected nor connecting.
     */
    public void disUnconnectedDevices() {
        if (mDeviceEntityMap.size() > 0) {
            ArrayList<DeviceEntity> interruptConnectLists = new ArrayList<>();
            for (Map.Entry<String, DeviceEntity> entry : mDeviceEntityMap.entrySet()) {
                DeviceEntity checkEntity = entry.getValue();
                if (!checkEntity.isConnecting() && !checkEntity.isConnected()) {
                    interruptConnectLists.add(checkEntity);
                }
            }
            // Entries are collected first because disconnect removes them from mDeviceEntityMap,
            // and doing that while iterating entrySet would throw ConcurrentModificationException.
            disconnectDirectLists(interruptConnectLists);
        }
    }


    public void setHandler(Handler mReceiveHandler) {
        this.mReceiveHandler = mReceiveHandler;
    }

    /**
     * Creates the protocol through its no-argument constructor on first use. Only a
     * ProtocolBtLight is cached and linked to the service. Reflection failures are printed and
     * registration stops.
     */
    public void registerProtocol(Class<? extends Protocol> clazz, Handler handler) {
        if (null == mBleService) return;
        try {
            String classKey = clazz.getName();
            Protocol protocol = mProtocolMaps.get(classKey);
            if (protocol == null) {
                Protocol pr1 = clazz.newInstance();
                if (pr1 instanceof ProtocolBtLight) {
                    mProtocolBtLight = (ProtocolBtLight) pr1;
                    mProtocolMaps.put(classKey, mProtocolBtLight);
                    mProtocolBtLight.setBleApi(mBleService);       //注册蓝牙对象
                }
            }
            // The handler is replaced on every call, so the most recent caller receives protocol
            // messages.
            mProtocolMaps.get(classKey).setHandler(handler);
            setHandler(handler);
            mBleService.setProtocol(mProtocolMaps.get(classKey));   //注册蓝牙Gatt回调接口，协议解析接口
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs on the service's callback thread; the results reach observers through sendMessage.
     */
    private ConnectStateCallback mConnectStateCallback = new ConnectStateCallback() {

        @Override
        public void onConnectStateCallback(final String address, int status) {
            DebugLog.e("[zys-->] ConnectStateCallback");
            if (BluetoothProfile.STATE_CONNECTED == status) {
                // A connection to an address in the invalid cache is dropped at once. The method
                // returns before any state changes or notification, so observers never see that
                // connection.
                if (mCacheInvalidConnected.size() > 0 && mCacheInvalidConnected.containsKey(address)) {
                    if (null != mBleService) {
                        mBleService.disconnect(address);
                        return;
                    }
                }
            }
            DeviceEntity entity = mDeviceEntityMap.get(address);
            if (entity != null) {
                entity.setStatus(status);
            }
            // Maintains mConnectedMacLists without duplicates. Any status other than connected
            // removes the address, so connecting counts as not connected here.
            if (BluetoothProfile.STATE_CONNECTED == status) {
                if (!mConnectedMacLists.contains(address)) {
                    mConnectedMacLists.add(address);
                }
            } else {
                delEleInLists(mConnectedMacLists, address);
            }
            DeviceEntity connectEntity = new DeviceEntity();
            connectEntity.setMacAddress(address);
            connectEntity.setStatus(status);
            // A fresh entity is sent rather than the history entry, so observers get the address
            // and status even for devices that are not in history.
            sendMessage(Message.CONNECT_STATUS, connectEntity);
        }
    };

    /**
     * The receiver stays registered on the application context for the lifetime of the singleton.
     */
    private void registerBluetoothStatusBroadcast() {
        IntentFilter intentFilter = new IntentFilter();

        intentFilter.addAction(TelephonyManager.ACTION_PHONE_STATE_CHANGED);//如果广播是来电电话的广播，intent 里面带有IncomingNumber
        intentFilter.addAction(Constants.RANDOM);
        intentFilter.addAction(Constants.SEVEN_COLOR);
        intentFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);

        mBluetoothStatusBroadcast = new BluetoothStatusBroadcast();
        mAppContext.registerReceiver(mBluetoothStatusBroadcast, intentFilter);
    }

    private void unRegisterBluetoothStatusBroadcast() {
        if (null != mBluetoothStatusBroadcast) {
            mAppContext.unregisterReceiver(mBluetoothStatusBroadcast);
            mBluetoothStatusBroadcast = null;
        }
    }

    /*
     * Telephone broadcast
     */
    private void onActionPhoneStateChanged(Context context, Intent intent) {
        // The call state is read from TelephonyManager, not from the intent; only the incoming
        // number comes from the extra.
        if (intent.getAction().equals(TelephonyManager.ACTION_PHONE_STATE_CHANGED)) {
            // 获取电话状态信息
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Service.TELEPHONY_SERVICE);
            switch (tm.getCallState()) {
                case TelephonyManager.CALL_STATE_RINGING:
                    incoming_number = intent.getStringExtra(TelephonyManager.EXTRA_INCOMING_NUMBER);// 获取来电号码
                    Log.i(TAG, "RINGING :" + incoming_number);
                    // Repeated RINGING broadcasts during one call are ignored by this flag.
                    if (!incomingFlag) {
                        incomingFlag = true;
                        if (SharedPreferencesUtil.getCall(context)) {
                            // Runs after 300 ms on the main handler, and only when the call
                            // setting stored in SharedPreferences is on.
                            mHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    setMainFadeColor(19, (byte) 1);
                                }
                            }, 300);
                        }
                        Log.e(TAG, "===========================CALL_STATE_RINGING");
                    }
                    break;
                case TelephonyManager.CALL_STATE_OFFHOOK:
                    // 如果有来电则为接听状态，如果是去电则为摘机状态
                    if (incomingFlag) {
                        Log.e(TAG, "===========================CALL_STATE_OFFHOOK");
                    }
                    break;
                case TelephonyManager.CALL_STATE_IDLE:
                    // 如果是去电则为响铃后不接的状态，如果是来电则为响铃后挂断电话状态
                    if (incomingFlag) {
                        incomingFlag = false;
                        Log.e(TAG, "===========================CALL_STATE_IDLE");
                        // After an incoming call ends, requests each connected device's colour
                        // state again, under the same call setting.
                        if (SharedPreferencesUtil.getCall(context)) {
                            readColorState();
                            incomingFlag = false;
                        }
                    }
                    break;
            }
        }
    }

    /*
     * Picks one of the seven preset colors
     */
    private void onSevenColor(Intent intent) {
        // Uses brightness 100, which leaves channel values unscaled in color().
        if (intent.getAction().equals(Constants.SEVEN_COLOR)) {
            sendSevenColor(100);

        }
    }

    /**
     * rand is created once and reused. Index 0–6 selects one of the seven entries, whose
     * characters 0–2, 2–4 and 4–6 become red, green and blue.
     */
    public void sendSevenColor(int light) {
        if (null == rand)
            rand = new Random();
        int i = rand.nextInt(7);
        setColor(sevenColor[i].substring(0, 2), sevenColor[i].substring(2, 4), sevenColor[i].substring(4, 6), light);
    }

    /*
     * Sets a random color
     */
    private void onRandom(Intent intent) {
        if (intent.getAction().equals(Constants.RANDOM)) {
            // Each channel is two random hex digits, giving 0–255. The three-argument setColor
            // then writes them without brightness scaling.
            String[] number = {"0", "1", "2", "3", "4", "5", "6", "7", "8", "9", "a", "b", "c", "d", "e", "f"};
            Random rand = new Random();
            setColor(
                    number[rand.nextInt(16)] + number[rand.nextInt(16)],
                    number[rand.nextInt(16)] + number[rand.nextInt(16)],
                    number[rand.nextInt(16)] + number[rand.nextInt(16)]
            );
        }
    }

    private void onActionStateChanged(Intent intent, String action) {
        if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {	//蓝牙开关状态
            // A missing extra falls back to ERROR, which matches no branch.
            int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
            // When Bluetooth turns off, it replays connection states and republishes the list,
            // clearing the discovered cache after that post.
            if (BluetoothAdapter.STATE_OFF == state) {
                notifyConnectStatus();
                postHandlerScanResult(true);
            }
        }
    }

    public void removeAutoConnectSet(String address) {
        if (mBleService != null) {
            mBleService.removeAutoConnectSet(address);
        }
    }

    /**
     * Returns false while the service is unbound.
     */
    public boolean isCommunicating(String address) {
        boolean isCommunicating = false;
        if (mBleService != null) {
            isCommunicating = mBleService.isCommunicating(address);
        }
        return isCommunicating;
    }

    public ProtocolBtLight getProtocolBtLight() {
        return mProtocolBtLight;
    }

    /**
     * Counts history entries, whatever their state.
     */
    public int getConnectHistoryCount() {
        return mDeviceEntityMap.size();
    }

    public int getConnectedNum() {
        return mConnectedMacLists.size();
    }

    /**
     * Same rule as disUnconnectedDevices, inverted: counts history entries that are connected or
     * connecting.
     */
    public int getConnectedAndConnectingCount() {
        int connectedAndConnectingCount = 0;
        if (mDeviceEntityMap.size() > 0) {
            for (Map.Entry<String, DeviceEntity> entry : mDeviceEntityMap.entrySet()) {
                DeviceEntity checkEntity = entry.getValue();
                if (checkEntity.isConnecting() || checkEntity.isConnected()) {
                    connectedAndConnectingCount++;
                }
            }
        }
        return connectedAndConnectingCount;
    }

    /**
     * Returns an empty string when nothing is connected.
     */
    public String getMac() {
        return mConnectedMacLists.size() > 0 ? mConnectedMacLists.get(0) : "";
    }

    /**
     * Stores the position for getPosition before sending.
     */
    public void setFadeColor(final int position, final byte speed) {
        if (mProtocolBtLight == null) return;
        this.position = position;
        sendFadeColor(position, speed);
    }

    /**
     * Maps the position to an eight-bit pattern and sends it to every connected device. strHex and
     * effect are left holding the last values sent.
     */
    public void sendFadeColor(final int position, final byte speed) {
        if (mProtocolBtLight == null) return;
        for (int i = 0; i < mConnectedMacLists.size(); i++) {
            String mac = mConnectedMacLists.get(i);
            effect = 0x01;
            String hex = "11111110";
            // Positions 0–6 and 12–18 share the same patterns. Position 10 keeps the default
            // "11111110", and position 11 keeps it too but switches effect to 0x02. Any other
            // position sends all zeros.
            switch (position) {
                case 0:
                case 12:
                    hex = "10000000";
                    break;
                case 1:
                case 13:
                    hex = "00010000";
                    break;
                case 2:
                case 14:
                    hex = "00000100";
                    break;
                case 3:
                case 15:
                    hex = "00100000";
                    break;
                case 4:
                case 16:
                    hex = "00001000";
                    break;
                case 5:
                case 17:
                    hex = "00000010";
                    break;
                case 6:
                case 18:
                    hex = "00000001";
                    break;
                case 7:
                    hex = "10010000";
                    break;
                case 8:
                    hex = "10000100";
                    break;
                case 9:
                    hex = "00010100";
                    break;
                case 10:
                    break;
                case 11:
                    effect = 0x02;
                    break;
                default:
                    hex = "00000000";
                    break;
            }
            // For example, position 7 gives "10010000", which becomes 144 and then "90"; position
            // 2 gives "00000100", which becomes "4", a single lowercase digit.
            strHex = BToH(hex);
            mProtocolBtLight.setFadeColor(mac, TextUtil.stringToByte(strHex), effect, speed);
        }
    }

    /**
     * Last pattern sent by sendFadeColor, as a hex string; null until the first call.
     */
    private String strHex;

    /**
     * @param binarySource binary string
     * @return hexadecimal string
     */
    public String BToH(String binarySource) {
        // Converts through a decimal string. toHexString gives lowercase with no leading zeros, so
        // "00000000" yields "0".
        int a = Integer.valueOf(toD(binarySource, 2));
        return Integer.toHexString(a);
    }

    /*
     * @param: source: digit string      radix: number base
     * */
    public String toD(String source, int radix) {
        int result = 0;
        // Adds digit × radix^(places from the right). Compound assignment narrows the double from
        // Math.pow back to int; for example, "101" in radix 2 gives 4+0+1=5.
        for (int i = 0; i < source.length(); i++)
            result += Math.pow(radix, source.length() - i - 1) * formatting(source.substring(i, i + 1));
        return String.valueOf(result);
    }

    /**
     * Converts one hex digit (lowercase a~f) to its value
     *
     * @return 0~9, 10 (a) ~ 15 (f)
     */
    public int formatting(String a) {
        // Only "0"–"9" and lowercase "a"–"f" are recognised; anything else, including uppercase
        // letters, counts as 0.
        int b = 0;
        for (int i = 0; i < 10; i++) {
            if (a.equals(String.valueOf(i))) {
                b = i;
            }
        }
        if (a.equals("a")) {
            b = 10;
        }

        if (a.equals("b")) {
            b = 11;
        }

        if (a.equals("c")) {
            b = 12;
        }

        if (a.equals("d")) {
            b = 13;
        }

        if (a.equals("e")) {
            b = 14;
        }

        if (a.equals("f")) {
            b = 15;
        }
        return b;
    }

    public void setHorseColor(int horseColor) {
        if (mProtocolBtLight == null) return;
        for (int i = 0; i < mConnectedMacLists.size(); i++) {
            String mac = mConnectedMacLists.get(i);
            // Sends the argument plus one, so 0 is sent as 1.
            mProtocolBtLight.setHorseRaceLamp(mac, horseColor + 1);
        }
    }

    /**
     * Sends one read request per connected device; replies come back through the protocol's
     * handler.
     */
    public void readColorState() {
        if (mProtocolBtLight == null) return;
        for (int i = 0; i < mConnectedMacLists.size(); i++) {
            String mac = mConnectedMacLists.get(i);
            mProtocolBtLight.readColorState(mac);
        }

    }

    /**
     * Resends the last fade pattern with a new speed
     */
    public void setFadeColor(byte speed) {
        // Does nothing until sendFadeColor has set strHex. After that, it resends the stored
        // pattern and effect to every connected device with only the speed changed.
        if (!TextUtils.isEmpty(strHex)) {
            setFadeColor(mConnectedMacLists, strHex, effect, speed);
        }
    }

    /**
     * Sends to the given addresses, whether or not they are in the connected list.
     */
    public void setFadeColor(List<String> devices, String hex, byte effect, byte speed) {
        if (mProtocolBtLight == null) return;
        for (int i = 0; i < devices.size(); i++) {
            String mac = devices.get(i);
            mProtocolBtLight.setFadeColor(mac, TextUtil.stringToByte(hex), effect, speed);
        }
    }

    /**
     * The packet is built from fixed values and the speed only.
     */
    public void setMainFadeColor(int position, byte speed) {
        if (mProtocolBtLight == null) return;
        for (int i = 0; i < mConnectedMacLists.size(); i++) {
            String mac = mConnectedMacLists.get(i);
            mProtocolBtLight.setMainFadeColor(mac, TextUtil.stringToByte(TextUtil.IntToHex(255)), (byte) 0x02, speed);
        }
    }

    public void setColor(String r, String g, String b, int light) {
        // Brightness is raised to at least 2 before scaling. For example, "FF" at light 50 gives
        // 255 × 0.5 = 127.5, truncated to 127, which is "7f".
        if (light <= 1) light = 2;
        if (mProtocolBtLight == null) return;
        for (int i = 0; i < mConnectedMacLists.size(); i++) {
            String mac = mConnectedMacLists.get(i);
            mProtocolBtLight.setColor(mac, TextUtil.stringToByte(color(r, light)), TextUtil.stringToByte(color(g, light)), TextUtil.stringToByte(color(b, light)), TextUtil.stringToByte("00"));
        }
    }

    //单灯操作
    public int setColor(List<DeviceEntity> deviceEntities, String r, String g, String b) {
        // Returns the result of the last device written. With no protocol it returns the previous
        // okWrite, so an empty list also returns the earlier value.
        if (mProtocolBtLight == null) return okWrite;
        for (int i = 0; i < deviceEntities.size(); i++) {
            String mac = deviceEntities.get(i).getMacAddress();
            okWrite = mProtocolBtLight.setColor(mac, TextUtil.stringToByte(r), TextUtil.stringToByte(g), TextUtil.stringToByte(b), TextUtil.stringToByte("00"));
        }

        return okWrite;
    }

    /**
     * Writes the raw channel strings, with no brightness scaling, to every connected device.
     */
    public int setColor(String r, String g, String b) {
        if (mProtocolBtLight == null) return okWrite;
        for (int i = 0; i < mConnectedMacLists.size(); i++) {
            String mac = mConnectedMacLists.get(i);
            okWrite = mProtocolBtLight.setColor(mac, TextUtil.stringToByte(r), TextUtil.stringToByte(g), TextUtil.stringToByte(b), TextUtil.stringToByte("00"));
        }
        return okWrite;
    }

    /**
     * Writes the same scaled colour as the four-argument overload; on, off and duration do not
     * appear in the packet.
     */
    public void setColor(String r, String g, String b, int light, float on, float off, String duration) {
        if (light <= 1) light = 2;
        if (mProtocolBtLight == null) return;
        for (int i = 0; i < mConnectedMacLists.size(); i++) {
            String mac = mConnectedMacLists.get(i);
            mProtocolBtLight.setColor(mac, TextUtil.stringToByte(color(r, light)), TextUtil.stringToByte(color(g, light)), TextUtil.stringToByte(color(b, light)), TextUtil.stringToByte("00"));
        }
    }

    /**
     * Returns the value stored for the last address in the connected list, or null when nothing is
     * connected or no protocol is registered.
     */
    public String readColor() {
        String colorRgb = null;
        if (null != mProtocolBtLight) {
            for (int i = 0; i < mConnectedMacLists.size(); i++) {
                String mac = mConnectedMacLists.get(i);
                colorRgb = SharedPreferencesUtil.getRGBBright(mac);
            }
        }
        return colorRgb;
    }

    /**
     * Stores the same value under every connected address.
     */
    public void saveColor(String colorRgb) {
        if (null != mProtocolBtLight) {
            for (int i = 0; i < mConnectedMacLists.size(); i++) {
                String mac = mConnectedMacLists.get(i);
                SharedPreferencesUtil.setRGBBright(mac, colorRgb);
            }
        }
    }

    /**
     * Parses the channel as hex, scales it by light/100 and truncates. Results below 16 become one
     * hex digit, such as "8".
     */
    private String color(String color, int light) {
        return Integer.toHexString((int) ((Integer.parseInt(color, 16)) * (light / 100f)));
    }

    /**
     * Sends the current time and both flags to every connected device. The return value is false
     * whatever happens.
     */
    public boolean setLightAutoOnConnected(boolean onoff, boolean isContinue) {
        if (mProtocolBtLight != null) {
            for (int i = 0; i < mConnectedMacLists.size(); i++) {
                String mac = mConnectedMacLists.get(i);
                mProtocolBtLight.setCurrentTime(mac, Calendar.getInstance(), onoff, isContinue);
            }
        }
        return false;
    }
}
