/*
 * Launch screen that waits two seconds and then routes the user. Without a confirmed permission
 * step it opens PermissionsActivity. With saved devices it loads them into BleManager and opens
 * MainActivity, otherwise ConnectDeviceActivity. The delay runs through mHandler, which onResume
 * arms, handleMessage acts on and onDestroy empties, and the splash finishes after routing.
 */
package com.quavidex.uzao.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;

import com.quavidex.uzao.R;
import com.quavidex.uzao.ble.BleManager;
import com.quavidex.uzao.entity.DeviceEntity;
import com.quavidex.uzao.utils.AppUtils;
import com.quavidex.uzao.utils.SharedPreferencesUtil;

import java.util.ArrayList;

public class SplashActivity extends BaseActivity {

    private boolean isRequireCheck = true;

    @Override
    protected int getContentViewId() {
        return R.layout.activity_splash;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // Set before super.onCreate so the status is already in place while the base class's
        // onCreate runs.
        AppUtils.getInstance().setAppStatus(AppUtils.STATUS_NORMAL);
        super.onCreate(savedInstanceState);
        // When launched again from the launcher while the task already holds other activities,
        // this splash closes at once, so it never reaches onResume and never routes.
        if (!isTaskRoot()) {
            Intent intent = getIntent();
            if (intent != null) {
                String action = intent.getAction();
                if (intent.hasCategory(Intent.CATEGORY_LAUNCHER) && Intent.ACTION_MAIN.equals(action)) {
                    finish();
                }
            }
        }
    }

    @Override
    protected void initAllMembersData(Bundle savedInstanceState) {
        initUI();
    }

    private void initUI() {

    }

    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Drops messages that arrive after mDestroy is set, so routing never starts from a
            // torn-down screen.
            if (mDestroy) return;
            switch (msg.what) {
                case GO_MAIN_HOME:
                    goMainHome();
                    break;
                case FINISH:
                    finish();
                    break;
            }
            super.handleMessage(msg);
        }
    };


    @Override
    protected void onResume() {
        super.onResume();
        // The flag alternates: the first resume schedules GO_MAIN_HOME after 2000 ms, the second
        // only resets the flag, and the third schedules again.
        if (isRequireCheck) {
            isRequireCheck = false;
            mHandler.sendEmptyMessageDelayed(GO_MAIN_HOME, 2000);
        } else {
            isRequireCheck = true;
        }
    }

    private void goMainHome() {
        if (SharedPreferencesUtil.getPermissionConfirm()) {
            ArrayList<DeviceEntity> macAddressJsonData = SharedPreferencesUtil.getMacAddressJsonData(SplashActivity.this);
            // A null list and an empty list both count as no saved devices.
            if (macAddressJsonData != null && macAddressJsonData.size() > 0) {
                BleManager.getInstance().setMacAddrSp2Cache(macAddressJsonData);
                startActivity(new Intent(this, MainActivity.class));
            } else {
                startActivity(new Intent(this, ConnectDeviceActivity.class));
            }
        } else {
            PermissionsActivity.startActivity(this);
        }
        finish();
    }

    @Override
    protected void onDestroy() {
        if (mHandler != null) {
            // Removes any pending delayed GO_MAIN_HOME so it cannot fire after the activity is
            // destroyed.
            mHandler.removeCallbacksAndMessages(null);
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        //禁用返回键
    }

    private static final int GO_MAIN_HOME = 1000;
    private static final int FINISH = 1001;
}
