/*
 * Holds app-wide helpers: a lazily created shared instance that carries an app status flag, a
 * static click throttle that reports taps arriving within 400 ms of the last accepted one, and a
 * lookup of the installed version name through the package manager. The status and the throttle
 * timestamp live for the whole process and are shared by every caller.
 */
package com.quavidex.uzao.utils;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.quavidex.uzao.UzaoApplication;

public class AppUtils {
    public static final String START_LAUNCH_ACTION = "start_launch_action";

    public static final int STATUS_FORCE_KILLED = 1;
    public static final int STATUS_NORMAL = 0;
    private static AppUtils appStatusManager;
    /**
     * Starts as STATUS_FORCE_KILLED, so callers read that value until something calls
     * setAppStatus(STATUS_NORMAL).
     */
    private int appStatus = STATUS_FORCE_KILLED;//manipulate this value to sign the status of app

    public static AppUtils getInstance() {
        if (appStatusManager == null) {
            appStatusManager = new AppUtils();
        }

        return appStatusManager;
    }

    public int getAppStatus() {
        return appStatus;
    }

    public void setAppStatus(int appStatus) {
        this.appStatus = appStatus;
    }

    /**
     * 用于防止双击操作
     */
    private static long lastClickTime;

    public static boolean isDoubleClick() {
        long time = System.currentTimeMillis();
        long timeD = time - lastClickTime;
        // Only an accepted click moves lastClickTime, so taps that keep coming less than 400 ms
        // after the last accepted one stay rejected; the first call sees lastClickTime 0 and is
        // always accepted.
        if (timeD > 400) {
            lastClickTime = time;
            return false;
        } else {
            return true;
        }
    }

    public String getVersion() {
        String version = "";
        try {
            //获取packagemanager的实例
            PackageManager packageManager = UzaoApplication.getInstance().getApplicationContext().getPackageManager();
            //getPackageName()是你当前类的包名，0代表是获取版本信息
            PackageInfo packInfo = packageManager.getPackageInfo(UzaoApplication.getInstance().getApplicationContext().getPackageName(), 0);
            version = packInfo.versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Returns the empty string when the lookup throws.
        return version;
    }
}
