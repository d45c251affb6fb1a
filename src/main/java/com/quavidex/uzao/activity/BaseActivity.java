/*
 * Base for the app's screens. onCreate first asks AppUtils for the app status and, on status 1,
 * sends the user to SplashActivity and returns before any setup. Otherwise it observes BleManager,
 * inflates getContentViewId, binds views, calls initAllMembersData and registers with
 * UzaoApplication. BLE notifications reach update and are routed to the overridable hooks
 * onScanResultLists and onBleConnectStatus. onDestroy undoes the registrations and sets mDestroy,
 * which late permission callbacks check.
 */
package com.quavidex.uzao.activity;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.quavidex.AnalyseUtil;
import com.quavidex.baselibrary.utils.DebugLog;
import com.quavidex.baselibrary.utils.TitleBarImpl;
import com.quavidex.baselibrary.widget.TitleBar;
import com.quavidex.uzao.R;
import com.quavidex.uzao.UzaoApplication;
import com.quavidex.uzao.ble.BleManager;
import com.quavidex.uzao.ble.ProtocolBtLight;
import com.quavidex.uzao.entity.DeviceEntity;
import com.quavidex.uzao.entity.ObserverEntity;
import com.quavidex.uzao.utils.AppUtils;
import com.tbruyelle.rxpermissions2.RxPermissions;

import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.Observable;
import java.util.Observer;

public abstract class BaseActivity extends AppCompatActivity implements Observer {

    /**
     * Assigned only on the normal onCreate path; after a restart redirect it stays null, which is
     * why onDestroy checks it.
     */
    protected BleManager mBleManager;
    /**
     * Public so subclasses and callbacks can drop results that arrive after onDestroy has set it.
     */
    public boolean mDestroy = false;
    private Unbinder mUnbinder;
    private RxPermissions rxPermissions;
    private TitleBarImpl titleBarUtil;
    private boolean isRestartApp;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Any status other than 0 or 1 falls through the switch with isRestartApp still false, so
        // normal setup runs.
        int status = AppUtils.getInstance().getAppStatus();
        switch (status) {
            case AppUtils.STATUS_NORMAL:
                isRestartApp = false;
                break;
            case AppUtils.STATUS_FORCE_KILLED:
                // Process was killed; relaunch from the splash screen
                isRestartApp = true;
                restartApp();
                break;
        }
        // Skips binding and registration entirely; the null checks in onDestroy cover the fields
        // left unset.
        if (isRestartApp) {
            return;
        }
        mBleManager = BleManager.getInstance();
        // Observer BLE Notify
        mBleManager.addObserver(this);

        // Order matters: the layout must exist before ButterKnife.bind, and binding must finish
        // before initAllMembersData, because subclasses such as AudioRecordActivity use bound
        // fields there.
        setContentView(getContentViewId());
        mUnbinder = ButterKnife.bind(this);
        initAllMembersData(savedInstanceState);
        UzaoApplication.getInstance().addActivity(this);
    }

    protected void restartApp() {
        Intent intent = new Intent(this, SplashActivity.class);
        intent.putExtra("start_launch_action", 1);
        startActivity(intent);
        // Finishing removes this activity, so going back from the splash screen does not return to
        // it.
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs again on every resume with the handler from getBleHandler, which is null here;
        // subclasses override it to receive ProtocolBtLight data.
        mBleManager.registerProtocol(ProtocolBtLight.class, getBleHandler());
        AnalyseUtil.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        AnalyseUtil.onPause(this);
    }

    protected Handler getBleHandler() {
        return null;
    }

    protected abstract int getContentViewId();

    protected abstract void initAllMembersData(Bundle savedInstanceState);

    /**
     * Creates TitleBarImpl and applies the light status bar on first use only;
     * setFlagTranslucentStatus shares the same lazy setup, so whichever is called first creates
     * the helper.
     */
    public TitleBar getTopTitleBar() {
        if (titleBarUtil == null) {
            titleBarUtil = new TitleBarImpl(this);
            TitleBarImpl.StatusBarLightMode(this);
        }
        return titleBarUtil.getTopTitleBar();
    }

    public void setFlagTranslucentStatus() {
        if (titleBarUtil == null) {
            titleBarUtil = new TitleBarImpl(this);
            TitleBarImpl.StatusBarLightMode(this);
        }
        titleBarUtil.setFlagTranslucentStatus();
    }

    @Override
    public void update(Observable o, Object arg) {
        // Casts arg to ObserverEntity unconditionally. A null message is only logged and then
        // matches neither branch, so that notification is ignored.
        ObserverEntity observerEntity = (ObserverEntity) arg;
        BleManager.Message message = BleManager.Message.valueOf(observerEntity.type);
        if (message == null) {
            DebugLog.d("Notify message from BleManger: NULL");
        }
        if (message == BleManager.Message.SCAN_RESULT) {
            onScanResultLists((ArrayList<DeviceEntity>) observerEntity.obj);
        } else if (message == BleManager.Message.CONNECT_STATUS) {
            onBleConnectStatus((DeviceEntity) observerEntity.obj);
        }
    }

    /**
     * Empty hooks; subclasses override only the BLE events they need.
     */
    protected void onScanResultLists(ArrayList<DeviceEntity> devices) {
    }

    protected void onBleConnectStatus(DeviceEntity connectedDevice) {
    }

    @Override
    protected void onDestroy() {
        // The observer is removed and mDestroy is set before views are unbound and super.onDestroy
        // runs, so no BLE update reaches a half-destroyed activity.
        if (mBleManager != null) {
            mBleManager.deleteObserver(this);
        }
        UzaoApplication.getInstance().removeActivity(this);
        mDestroy = true;
        if (mUnbinder != null) {
            mUnbinder.unbind();
            mUnbinder = null;
        }
        if (titleBarUtil != null) {
            titleBarUtil.onDestroy();
            titleBarUtil = null;
        }
        super.onDestroy();
    }

    @SuppressLint("CheckResult")
    public void checkPermission(Consumer<Boolean> consumer, String... permissions) {
        // Created on first use and reused for every later request.
        if (rxPermissions == null) {
            rxPermissions = new RxPermissions(this);
        }
        // The consumer receives one Boolean for all the permissions together; errors are only
        // printed, and the subscription is not kept.
        rxPermissions.request(permissions)
                .subscribe(consumer, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        throwable.printStackTrace();
                    }
                });
    }

    @SuppressLint("CheckResult")
    public void checkPermission(String... permissions) {
        checkPermission(getConsumerAccept(), permissions);
    }

    /**
     * The default consumer ignores the result apart from the mDestroy check; subclasses override
     * it to react to a grant or a denial.
     */
    protected Consumer<Boolean> getConsumerAccept() {
        return new Consumer<Boolean>() {
            @Override
            public void accept(Boolean granted) throws Exception {
                if (mDestroy) {
                    return;
                }
                if (granted) {
                    // All requested permissions are granted
                } else {

                    //At least one permission is denied
                }
            }
        };
    }

    /**
     * The dialog cannot be cancelled, so the user must choose a button: quit just closes it, and
     * settings opens this package's application details page.
     */
    public void showMissingPermissionDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.help);
        builder.setMessage(R.string.string_help_text);
        builder.setNegativeButton(R.string.quit, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        builder.setPositiveButton(R.string.settings, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                intent.setData(Uri.parse("package:" + getPackageName()));
                startActivity(intent);

            }
        });
        builder.setCancelable(false);
        builder.show();
    }

}
