/*
 * Scans for Bluetooth LE devices, lists them for selection, and either connects the selected ones
 * one at a time on a worker thread or disconnects them. Scanning is started from onStart,
 * pull-to-refresh, permission results and rescans, and its results come back through
 * onScanResultLists. The button's meaning is held in mBtnClickType and set by setBtnStatus. The
 * connect worker holds LOCK and waits on it after each connection request; onBleConnectStatus or
 * onDestroy notifies it. A broadcast receiver and BleDialog react to Bluetooth being switched off
 * or on.
 */
package com.quavidex.uzao.activity;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.quavidex.uzao.R;
import com.quavidex.uzao.adapter.DiscoverBleDeviceAdapter;
import com.quavidex.uzao.dialog.BleDialog;
import com.quavidex.uzao.entity.DeviceEntity;
import com.quavidex.uzao.utils.SharedPreferencesUtil;
import com.quavidex.uzao.widget.ListViewScrollView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;

import io.reactivex.functions.Consumer;

import java.util.ArrayList;

/*
 * 连接设备
 *  
 *  KEY_CONNECTED  =0 已连接设备的开关界面
 *  
 *  KEY_COMMON         =1 连接设备的开关界面 (默认)
 *  
 */
public class ConnectDeviceActivity extends BaseActivity {

    /**
     * Intent extra key for the start mode; initAllMembersData reads it with KEY_COMMON as the
     * default.
     */
    public static final String START_KEY = "start_key";

    /**
     * Start modes. After a connection run, only KEY_COMMON may jump to MainActivity; KEY_CONNECTED
     * always rescans.
     */
    public static final int KEY_CONNECTED = 0;
    public static final int KEY_COMMON = 1;

    public static final int SELECT_MAX = 2;

    /**
     * Button modes read by onClick: CONNECT_TYPE_2_CONNECTED makes a click call connect2Devices,
     * CONNECT_TYPE_2_DISCONNECTED makes it disconnect the selection, and IDLE keeps the button
     * disabled.
     */
    private static final int CONNECT_TYPE_2_CONNECTED = 0;
    private static final int CONNECT_TYPE_2_DISCONNECTED = 1;
    private static final int CONNECT_TYPE_2_IDLE = -1;
    private static final int REQUEST_CODE_FOOD = 100;
    /**
     * Request codes matched in onActivityResult: REQUEST_ENABLE_BT for the system enable-Bluetooth
     * screen, REQUEST_CODE_LOCATION_SETTINGS for the location settings screen.
     */
    private static final int REQUEST_ENABLE_BT = 1;
    private static final int REQUEST_CODE_LOCATION_SETTINGS = 0;

    /**
     * Message code posted from onClick once a disconnect is requested.
     */
    private static final int HANDLER_DISCONNECTED = 0;

    @BindView(android.R.id.empty)
    TextView mTvEmpty;
    @BindView(R.id.pull_refresh_scrollview)
    PullToRefreshScrollView mPullToRefreshScrollView;
    @BindView(R.id.lv_device)
    ListViewScrollView mListView;
    @BindView(R.id.iv_scan_loading)
    ImageView mIvScanLoading;
    @BindView(R.id.btn_sure)
    Button mBtnConnectDevice;

    private RotateAnimation mRotateAnim;
    private DiscoverBleDeviceAdapter mAdapter;
    private int mStartKey;
    private BluetoothAdapter mBluetoothAdapter;
    /**
     * True while the worker waits on one device; onBleConnectStatus clears it on the first
     * matching status 2 or 4, so each attempt is notified at most once.
     */
    private boolean isFlagConnectOnce = false;
    /**
     * MAC of the device being connected; set by the worker, matched in onBleConnectStatus, and
     * cached in onDestroy.
     */
    private String mCurConnectMac;
    /**
     * Monitor shared by the worker thread and the UI thread. The worker waits on it once per
     * device, and onBleConnectStatus and onDestroy notify it.
     */
    private static final String LOCK = "lock";
    /**
     * Current button mode; written only by setBtnStatus and read by onClick.
     */
    int mBtnClickType = CONNECT_TYPE_2_IDLE;

    /**
     * Runs the disconnect on the handler's thread after the optional LED-off step. It disconnects
     * the devices selected at handling time and then rescans without clearing history.
     */
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {

            if (msg.what == HANDLER_DISCONNECTED) {
                mBleManager.disconnectDirectLists(mAdapter.getExistSelectedDataInLists());
                resetStatus(false);
            }
        }
    };

	/*动作：关闭蓝牙后弹出的dialog*/

    private BleDialog bleDialog;

	/*动作：广播接收者，接收蓝牙状态的改变*/

    private DeviceConnectReceiver mDeviceConnectReceiver;

    /**
     * Launch helper; startKey should be KEY_CONNECTED or KEY_COMMON.
     */
    public static void startActivity(Context c, int startKey) {
        Intent intent = new Intent(c, ConnectDeviceActivity.class);
        intent.putExtra(START_KEY, startKey);
        c.startActivity(intent);
    }

    @Override
    protected int getContentViewId() {
        return R.layout.activity_connect_device;
    }

    /**
     * True from the first connection request until onConnectRunOnUi. While set, item clicks and
     * rescans are ignored, scan results leave the list alone, and onDestroy caches the current
     * MAC.
     */
    private boolean isConnecting;

    /**
     * initBle runs last because its permission callback may start a scan, which uses the spinner
     * animation and views prepared above.
     */
    @Override
    protected void initAllMembersData(Bundle bundle) {
        /*处理旋转*/
        initRotateAnim();
        /*下拉刷新扫描蓝牙*/
        initPull2RefreshScrollView();
        /*接收开启类型*/
        mStartKey = getIntent().getIntExtra(START_KEY, KEY_COMMON);
        /*头部标题栏*/
        getTopTitleBar().setTitle(R.string.connect);
        getTopTitleBar().setDisplayShowHomeEnabled(true);
        /*设备列表初始化*/
        initListView();
        /*注册广播接收者，接受蓝牙状态改变*/
        registerConnectStateReceiver();
        /*蓝牙初始操作*/
        initBle();
    }

    /**
     * 定位权限请求的结果：授权后开始扫描
     */
    private Consumer<Boolean> getResultOpenLocation() {

        // The consumer is handed to checkPermission. On grant it scans with history cleared; once
        // the activity is destroyed, it does nothing.
        return new Consumer<Boolean>() {

            @Override
            public void accept(Boolean aBoolean) throws Exception {

                if (mDestroy) return;

                if (aBoolean) {
                    startScanDevice(true);
                }
            }
        };
    }

    private void initListView() {
        mAdapter = new DiscoverBleDeviceAdapter(this);
        // The empty view is shown whenever the adapter has no items.
        mListView.setEmptyView(mTvEmpty);
        mListView.setAdapter(mAdapter);

        mListView.setOnItemClickListener(mOnItemClickListener);
    }

    private void initRotateAnim() {
        // Spins around the view's own centre (0.5, 0.5 relative to itself), at a linear speed,
        // repeating forever at 1200 ms per turn, as the scan spinner.
        mRotateAnim = new RotateAnimation(0.0f, 359.0f, RotateAnimation.RELATIVE_TO_SELF,
                                          0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        mRotateAnim.setInterpolator(new LinearInterpolator());
        mRotateAnim.setRepeatCount(Animation.INFINITE);

        mRotateAnim.setFillAfter(true);
        mRotateAnim.setDuration(1200);
    }

    private void initPull2RefreshScrollView() {

        mPullToRefreshScrollView.setOnRefreshListener(
                new PullToRefreshBase.OnRefreshListener2<ScrollView>() {
                    @Override
                    public void onPullDownToRefresh(
                            PullToRefreshBase<ScrollView> refreshView) {

                        // Asks for coarse location again on each pull, with no result callback,
                        // before deciding below whether to rescan.
                        checkPermission(Manifest.permission.ACCESS_COARSE_LOCATION);

                        // While a connection run is active, the pull only closes its header and no
                        // scan starts.
                        if (!isConnecting) {
                            resetStatus(true);

                            // Closes the header after 4000 ms even if no results arrive;
                            // onScanResultLists may close it sooner.
                            mPullToRefreshScrollView.postDelayed(new Runnable() {
                                @Override
                                public void run() {

                                    // The delayed runnable can fire after destruction, when the
                                    // view must not be touched.
                                    if (mDestroy) return;

                                    mPullToRefreshScrollView.onRefreshComplete();
                                }
                            }, 4000);
                        } else {
                            mPullToRefreshScrollView.onRefreshComplete();
                        }
                    }

                    @Override
                    public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {
                    }
                });
    }

    /**
     * Clears the selection, disables the button and rescans. isNeedClearAllHistory is passed
     * through to the manager's scan.
     */
    private void resetStatus(boolean isNeedClearAllHistory) {
        mAdapter.clearSelectedStatus();
        setBtnStatus(CONNECT_TYPE_2_IDLE);
        startScanDevice(isNeedClearAllHistory);
    }

    /**
     * A value outside the three modes leaves the text, enabled state and mBtnClickType unchanged.
     */
    private void setBtnStatus(int type) {
        if ((CONNECT_TYPE_2_IDLE == type)) {
            mBtnConnectDevice.setText(R.string.start_connect);
            mBtnConnectDevice.setEnabled(false);
            mBtnClickType = CONNECT_TYPE_2_IDLE;

        } else if (type == CONNECT_TYPE_2_CONNECTED) {

            mBtnConnectDevice.setEnabled(true);
            mBtnConnectDevice.setText(R.string.start_connect);
            mBtnClickType = CONNECT_TYPE_2_CONNECTED;

        } else if ((CONNECT_TYPE_2_DISCONNECTED == type)) {
            mBtnConnectDevice.setEnabled(true);

            mBtnConnectDevice.setText(R.string.stop_connect);
            mBtnClickType = CONNECT_TYPE_2_DISCONNECTED;
        }
    }

    /**
     * Shows the spinner before asking the manager to scan, so it is visible for the whole scan.
     */
    private void startScanDevice(boolean isNeedClearAllHistory) {
        startLoadingImage();

        mBleManager.startScanDevice(isNeedClearAllHistory);
    }

    private void startLoadingImage() {

        mIvScanLoading.setVisibility(View.VISIBLE);
        mIvScanLoading.clearAnimation();
        mIvScanLoading.startAnimation(mRotateAnim);
    }

    private void stopLoadingImage() {
        mIvScanLoading.setVisibility(View.GONE);
        mIvScanLoading.clearAnimation();
    }

    /**
     * isStopTimer goes to the manager unchanged. onStop, Bluetooth off and scan end pass true;
     * connect2Devices passes false.
     */
    private void stopScanDevice(boolean isStopTimer) {

        mBleManager.stopScanDevice(isStopTimer);
        stopLoadingImage();
    }

    /**
     * The null check keeps the receiver from being registered twice.
     */
    private void registerConnectStateReceiver() {

        if (mDeviceConnectReceiver == null) {
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
            mDeviceConnectReceiver = new DeviceConnectReceiver();
            registerReceiver(mDeviceConnectReceiver, intentFilter);
        }
    }

    /**
     * 蓝牙操作初始
     */
    private void initBle() {

        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

        // With Bluetooth off, a BleDialog offering to enable it is built once. With Bluetooth on,
        // location permission is requested, and a grant starts a scan.
        if (!mBluetoothAdapter.isEnabled()) {

            if (bleDialog == null)
                bleDialog = new BleDialog(this, "",
                                          getString(R.string.open_bluetooth_device),
                                          mDialogCallback);

        } else {
            checkPermission(getResultOpenLocation(), Manifest.permission.ACCESS_COARSE_LOCATION);
        }
    }

    /**
     * 判断位置服务是否开启：
     *
     * @return true 表示开启
     */
    public static final boolean isLocationEnable(Context context) {
        // Returns true if either the network or the GPS provider is enabled; only both off gives
        // false.
        LocationManager locationManager = (LocationManager) context.getSystemService
                (context.LOCATION_SERVICE);
        boolean networkProvider = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        boolean gpsProvider = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        if (networkProvider || gpsProvider) {
            return true;
        }
        return false;
    }

    /**
     * 跳到位置服务设置界面： 配合onActivityResult与回调使用
     */
    private void setLocationService() {
        // Returns through onActivityResult with REQUEST_CODE_LOCATION_SETTINGS, which rescans only
        // if a provider is now enabled.
        Intent locationIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        startActivityForResult(locationIntent, REQUEST_CODE_LOCATION_SETTINGS);

    }

    /**
     * 生命周期方法：在这个方法中做判断是否打开定位
     */
    @Override
    protected void onStart() {
        super.onStart();
        // Resumes scanning each time the activity becomes visible, keeping history. On Android M
        // and above it also prompts when location services are off.
        startScanDevice(false);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!isLocationEnable(this)) {

                // 如果当前位置服务不能用就弹框提示用户开启。
                showOpenGPSTipDialog();
            }
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Stops the scan whenever the activity leaves the screen, passing true to the manager.
        stopScanDevice(true);
    }

    private void showOpenGPSTipDialog() {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
        dialogBuilder.setTitle(R.string.help);
        dialogBuilder.setMessage(R.string.string_location_help_text);
        dialogBuilder.setNegativeButton(R.string.quit, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }
        });
        dialogBuilder.setPositiveButton(R.string.open, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                setLocationService();
            }
        });
        // Not cancelable, so the user must either quit the screen or open the settings.
        dialogBuilder.setCancelable(false);
        dialogBuilder.show();
    }

    /**
     * 开启蓝牙与位置服务设置界面的返回结果
     *
     * @param requestCode 请求码
     * @param resultCode  结果码
     * @param data        返回数据
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Bluetooth enable result. On OK, any scan is stopped, then after a 100 ms pause the
        // location permission flow runs and scans on grant. On refusal the screen returns to
        // MainActivity.
        if (requestCode == REQUEST_ENABLE_BT) {
            if (resultCode == Activity.RESULT_OK) {
                stopScanDevice(true);

                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                checkPermission(getResultOpenLocation(), Manifest.permission.ACCESS_COARSE_LOCATION);
            } else {
                startActivity(new Intent(this, MainActivity.class));
                finish();
            }

        } else if (requestCode == REQUEST_CODE_LOCATION_SETTINGS) {
            // Coming back from location settings, scanning resumes only if a provider is now on.
            if (isLocationEnable(this)) {
                startScanDevice(false);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters the receiver and caches the in-progress MAC first, then notifies LOCK. A
        // worker blocked in connectSelectedInfoLists then wakes and checks mDestroy.
        unregisterReceiver();
        /*正在连接时缓存当前连接的mac*/
        cacheInvalidConnected();

        synchronized (LOCK) {
            LOCK.notify();
        }
    }

    private void cacheInvalidConnected() {
        // Caches only when a connection is under way and a MAC has been set.
        if (isConnecting && !TextUtils.isEmpty(mCurConnectMac)) {
            mBleManager.cacheInvalidConnected(mCurConnectMac);
        }
    }

    private void unregisterReceiver() {

        if (mDeviceConnectReceiver != null) {
            unregisterReceiver(mDeviceConnectReceiver);
        }
    }

    /**
     * Ignored during a connection run. Otherwise the adapter toggles the item, and the button mode
     * follows the adapter's getSelectedType.
     */
    AdapterView.OnItemClickListener mOnItemClickListener
            = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                                long id) {

            if (isConnecting) return;
            DeviceEntity item = mAdapter.getItem(position);
            mAdapter.selectItem2Connecting(item);
            setBtnStatus(mAdapter.getSelectedType());
        }
    };

    private synchronized void connect2Devices() {
        // The selection is captured here because clearSelectedStatus below empties it before the
        // worker reads the list.
        final ArrayList<DeviceEntity> selectedInfoLists = mAdapter.getExistSelectedDataInLists();

        if (selectedInfoLists.size() == 0) return;

        // Prepares the manager and UI before the worker starts: disconnects unconnected devices,
        // stops the scan with its timer kept, marks the items as connecting, and disables the
        // button.
        mBleManager.disUnconnectedDevices();

        stopScanDevice(false);
        mAdapter.setSelectedItem2Connecting();
        setBtnStatus(CONNECT_TYPE_2_IDLE);
        mAdapter.clearSelectedStatus();

        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {

                // The worker holds LOCK for the whole loop. Each LOCK.wait releases it, so the UI
                // thread can notify between devices.
                synchronized (LOCK) {

                    /*true 表示界面已销毁*/
                    if (!connectSelectedInfoLists(selectedInfoLists)) {
                        // Reached only when the loop ends without destruction; posted to the UI
                        // thread because onConnectRunOnUi updates views.
                        ConnectDeviceActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                onConnectRunOnUi();
                            }
                        });
                    }
                }
            }
        }, "ConnectDeviceActivity#connectDevices");

        thread.setPriority(Thread.MAX_PRIORITY);
        thread.start();
    }

    /**
     * Ends a connection run. In KEY_COMMON mode with a connect history count above 0 it opens
     * MainActivity and finishes; otherwise it rescans keeping history.
     */
    public void onConnectRunOnUi() {
        isConnecting = false;
        isFlagConnectOnce = false;

        if (KEY_COMMON == mStartKey)
        {
            int connectHistoryCount = mBleManager.getConnectHistoryCount();

            if (connectHistoryCount > 0) {
                MainActivity.startActivity(this);
                finish();
            } else {
                resetStatus(false);
            }
        } else {
            resetStatus(false);
        }
    }

    /**
     * Runs on the worker thread while it holds LOCK. Example: for [A (status 2), B, C], A is
     * skipped, B is requested and waited on, then C. Returns true as soon as destruction is seen
     * after a wait, or false after the last device.
     */
    public boolean connectSelectedInfoLists(ArrayList<DeviceEntity> selectedInfoLists) {
        int size = selectedInfoLists.size();

        for (int i = 0; i < size; i++) {
            DeviceEntity entity = selectedInfoLists.get(i);
            // 状态2：已连接，跳过
            if (entity.getStatus() == 2) continue;

            // The MAC and flags are set before the connect call so that onBleConnectStatus can
            // match the reply to this attempt.
            mCurConnectMac = entity.getMacAddress();
            isConnecting = true;
            isFlagConnectOnce = true;

            mBleManager.connect2DeviceNotAutoConnect(mCurConnectMac);

            // 等待连接结果或界面销毁时被唤醒
            try {
                // Waits with no timeout. Only a matching status 2 or 4 in onBleConnectStatus, or
                // onDestroy, moves the loop on.
                LOCK.wait();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            if (mDestroy) return true;
        }

        return false;
    }

    /**
     * Skipped during a connection run, except for closing the refresh header. An empty list marks
     * a fresh scan and clears the selection. A non-null list replaces the adapter data. A null
     * list shows the connect history, or empties the list, resets the button and stops the scan.
     */
    @Override
    protected void onScanResultLists(ArrayList<DeviceEntity> resultLists) {

        if (!isConnecting) {
            if (resultLists != null) {
                // 刚开始刷新
                if (resultLists.size() == 0) {
                    mAdapter.clearSelectedStatus();
                }

                mAdapter.setOriginalData(resultLists);
                // 没有选中项时按钮置为不可用
                int size = mAdapter.getExistSelectedDataInLists().size();
                if (size == 0) {
                    setBtnStatus(CONNECT_TYPE_2_IDLE);
                }

            } else {
                int connectHistoryCount = mBleManager.getConnectHistoryCount();
                if (connectHistoryCount > 0) {
                    mAdapter.setOriginalData(mBleManager.getConnectHistoryLists());
                } else {
                    mAdapter.delAll();
                }

                mAdapter.clearSelectedStatus();
                setBtnStatus(CONNECT_TYPE_2_IDLE);

                stopScanDevice(true);
            }
        }

        // Always closes the refresh header, whatever branch ran.
        mPullToRefreshScrollView.onRefreshComplete();
    }

    @Override
    protected void onBleConnectStatus(DeviceEntity entity) {

        // Every status update reaches the adapter and the manager. Only the branches below wake
        // the worker.
        mAdapter.setItem2ConnectState(entity);
        mBleManager.updateConnectDeviceStatus(entity);

        // equals is evaluated only after isFlagConnectOnce is true, which means the worker has set
        // mCurConnectMac. A status 2 also stores the adapter's entry for that MAC through
        // addMacAddrJsonData before notifying.
        if (entity.getStatus() == 2 && isFlagConnectOnce
            && mCurConnectMac.equals(entity.getMacAddress())) {
            isFlagConnectOnce = false;

            DeviceEntity deviceEntity = mAdapter.getDeviceEntity(entity.getMacAddress());
            mBleManager.addMacAddrJsonData(deviceEntity);

            synchronized (LOCK) {
                LOCK.notify();
            }

        } else if (entity.getStatus() == 4 && isFlagConnectOnce
                   && mCurConnectMac.equals(entity.getMacAddress())) {
            isFlagConnectOnce = false;

            synchronized (LOCK) {
                LOCK.notify();
            }
        }
    }

    @OnClick({R.id.home, R.id.btn_sure})
    public void onClick(View view) {
        // Only the two button modes act; IDLE does nothing. home returns to MainActivity.
        if (R.id.btn_sure == view.getId()) {
            if (mBtnClickType == CONNECT_TYPE_2_CONNECTED) {
                connect2Devices();
            } else if (mBtnClickType == CONNECT_TYPE_2_DISCONNECTED) {
                // Removes the selection from auto-connect before disconnecting.
                mBleManager.removeDirectLists2AutoConnect(mAdapter.getExistSelectedDataInLists());

                // With the LED auto-off setting on, a background thread sends colour 00/00/00 to
                // the selection and waits 200 ms before posting the disconnect. Otherwise the
                // disconnect is posted at once.
                if (SharedPreferencesUtil.getLedAutoOffDisconnected(this)) {
                    new Thread() {
                        @Override
                        public void run() {
                            mBleManager.setColor(mAdapter.getExistSelectedDataInLists(), "00", "00", "00");

                            try {
                                Thread.sleep(200);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }

                            mHandler.obtainMessage(HANDLER_DISCONNECTED).sendToTarget();
                        }
                    }.start();
                } else {
                    mHandler.obtainMessage(HANDLER_DISCONNECTED).sendToTarget();
                }

            }
        } else if (R.id.home == view.getId()) {
            MainActivity.startActivity(this);
            finish();
        }
    }

    @Override
    public void onBackPressed() {

        // Opens MainActivity, then the default back handling finishes this screen.
        startActivity(new Intent(this, MainActivity.class));
        super.onBackPressed();
    }

    /**
     * On STATE_OFF, a BleDialog is created if none exists and scanning stops. On STATE_ON, an
     * existing dialog is dismissed and dropped, so the next STATE_OFF builds a new one.
     */
    private class DeviceConnectReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            {
                // Only state-change broadcasts are handled; a missing EXTRA_STATE reads as ERROR
                // and falls through to default.
                if (intent.getAction().equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {
                    switch (intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter
                            .ERROR)) {
                        case BluetoothAdapter.STATE_OFF: /* 蓝牙——关 */

                            if (bleDialog == null)
                                bleDialog = new BleDialog(ConnectDeviceActivity.this,
                                                          "",
                                                          getString(R.string
                                                                            .open_bluetooth_device),
                                                          mDialogCallback);
                            stopScanDevice(true);
                            break;
                        case BluetoothAdapter.STATE_ON:/* 蓝牙——开 */
                            if (bleDialog != null) {
                                stopScanDevice(true);

                                bleDialog.dialog.dismiss();
                                bleDialog = null;
                            }
                            break;
                        default:
                            break;
                    }
                }
            }
        }
    }

    /**
     * Option 0 opens the system enable-Bluetooth screen with REQUEST_ENABLE_BT. Option 1 returns
     * to MainActivity. Other values are ignored.
     */
    BleDialog.DialogCallback mDialogCallback = new BleDialog.DialogCallback() {

        @Override
        public void onDialogSelect(int what) {
            if (what == 0) {
                Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);

                startActivityForResult(enableBtIntent, REQUEST_ENABLE_BT);
            } else if (what == 1) {
                MainActivity.startActivity(ConnectDeviceActivity.this);
                finish();
            }
        }
    };

}
