/*
 * Stores app settings and a saved device list in two private SharedPreferences files, writing each
 * value with commit so it is on disk when the setter returns. The device list is a JSON array of
 * DeviceEntity objects kept in the file named by SHARE_PREFERENCE_BTSMART, and every other value
 * lives in the file named by SHARE_PREFERENCE_BTSMART2. Methods that take a Context open the file
 * through it. The rest go through getSharedPreferences, which uses the application context, so
 * both kinds reach the same files.
 */
package com.quavidex.uzao.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import com.quavidex.baselibrary.utils.StringUtil;
import com.quavidex.uzao.UzaoApplication;
import com.quavidex.uzao.entity.DeviceEntity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SharedPreferencesUtil {
    /**
     * This file holds the device list alone, apart from the settings file below.
     */
    private static final String SHARE_PREFERENCE_BTSMART = "SHARE_PREFERENCE_BT_LEDSHOES";
    private static final String SHARE_PREFERENCE_BTSMART2 = "SHARE_PREFERENCE_BTSMART";
    private static final String SHARE_SHAKE_TYPE = "SHARE_SHAKE_TYPE";
    private static final String ISCHECK = "isCheck";
    private static final String SHARE_PERMISSION_CONFIRM = "share.permission.confirm"; // 动态申请权限
    private static final String PROFILE_RGB_BRIGHT = "PROFILE_RGB_BRIGHT";
    private static final String PREFERENCE_LED_AUTO_ON_CONNECTED = "PREFERENCE_LED_AUTO_ON_CONNECTED";
    private static final String PREFERENCE_LED_AUTO_OFF_DISCONNECTED = "PREFERENCE_LED_AUTO_OFF_DISCONNECTED";
    private static final String CALL = "call";
    private static final String MAC_ADDRESS_JSON = "mac_address_json";

    /**
     * Replaces the whole stored list. A null list stores an empty string, which
     * getMacAddressJsonData reads back as an empty list.
     */
    public static void setMacAddressJsonData(Context context, ArrayList<DeviceEntity> arrDeviceEntityDto) {
        SharedPreferences.Editor edit = context.getSharedPreferences(SHARE_PREFERENCE_BTSMART,
                Context.MODE_PRIVATE).edit();
        String strArrDeviceEntityDto = "";
        if (arrDeviceEntityDto != null) {
            JSONArray jsonArrayDto = new JSONArray();
            for (DeviceEntity deviceEntity : arrDeviceEntityDto) {
                // setConnectHistoryEntity is called on each entity before getObjJSONData builds
                // the JSON object that goes into the array.
                deviceEntity.setConnectHistoryEntity();
                jsonArrayDto.put(deviceEntity.getObjJSONData());
            }
            strArrDeviceEntityDto = jsonArrayDto.toString();
        }
        edit.putString(MAC_ADDRESS_JSON, strArrDeviceEntityDto);
        edit.commit();
    }

    /**
     * 获取所有缓存的设备
     */

    public static ArrayList<DeviceEntity> getMacAddressJsonData(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(SHARE_PREFERENCE_BTSMART, Context.MODE_PRIVATE);
        String macListJson = preferences.getString(MAC_ADDRESS_JSON, "");
        ArrayList<DeviceEntity> arrDeviceEntityDto = new ArrayList<DeviceEntity>();
        // A JSONException is printed rather than thrown, and the devices added before it are
        // returned. The result is therefore never null, only possibly empty.
        if (!StringUtil.isEmpty(macListJson)) {
            try {
                JSONObject objectDto;
                JSONArray jsonArrayDto = new JSONArray(macListJson);
                for (int i = 0; i < jsonArrayDto.length(); i++) {
                    objectDto = jsonArrayDto.optJSONObject(i);
                    arrDeviceEntityDto.add(DeviceEntity.parseData(objectDto));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return arrDeviceEntityDto;
    }

    /**
     * 连接成功自动开灯
     */
    public static boolean getLedAutoOnConnected(Context context) {
        // Defaults to true when the key was never written, as the auto-off setting below also
        // does.
        SharedPreferences preferences = context.getSharedPreferences(SHARE_PREFERENCE_BTSMART2,
                Context.MODE_PRIVATE);
        return preferences.getBoolean(PREFERENCE_LED_AUTO_ON_CONNECTED, true);
    }

    public static void setLedAutoOnConnected(Context context, boolean isAutoOnConnected) {
        SharedPreferences.Editor edit = context.getSharedPreferences(SHARE_PREFERENCE_BTSMART2,
                Context.MODE_PRIVATE).edit();
        edit.putBoolean(PREFERENCE_LED_AUTO_ON_CONNECTED, isAutoOnConnected);
        edit.commit();
    }

    /**
     * 断开连接自动关灯
     */
    public static boolean getLedAutoOffDisconnected(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(SHARE_PREFERENCE_BTSMART2,
                Context.MODE_PRIVATE);
        return preferences.getBoolean(PREFERENCE_LED_AUTO_OFF_DISCONNECTED, true);
    }

    public static void setLedAutoOffDisconnected(Context context, boolean isAutoOnDisConnected) {
        SharedPreferences.Editor edit = context.getSharedPreferences(SHARE_PREFERENCE_BTSMART2,
                Context.MODE_PRIVATE).edit();
        edit.putBoolean(PREFERENCE_LED_AUTO_OFF_DISCONNECTED, isAutoOnDisConnected);
        edit.commit();
    }

    public static boolean getCall(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(SHARE_PREFERENCE_BTSMART2,
                Context.MODE_PRIVATE);
        // Reads false until setCall has stored a value.
        return preferences.getBoolean(CALL, false);
    }

    public static void setCall(Context context, boolean call) {
        SharedPreferences.Editor edit = context.getSharedPreferences(SHARE_PREFERENCE_BTSMART2,
                Context.MODE_PRIVATE).edit();
        edit.putBoolean(CALL, call);
        edit.commit();
    }

    public static String getRGBBright(String lastDate) {
        // Each lastDate gets its own key by plain concatenation; for example "A" reads
        // PROFILE_RGB_BRIGHTA. A key never written gives "ffffff".
        return getSharedPreferences().getString(PROFILE_RGB_BRIGHT + lastDate, "ffffff");
    }

    public static void setRGBBright(String lastDate, String RGBbright) {
        Editor editor = getEditor();
        editor.putString(PROFILE_RGB_BRIGHT + lastDate, RGBbright);
        editor.commit();
    }

    public static String getShakeType() {
        // Falls back to Constants.SHAKE_NONE when nothing has been stored.
        return getSharedPreferences().getString(SHARE_SHAKE_TYPE, Constants.SHAKE_NONE);
    }

    public static void setShakeType(String ShakeType) {
        Editor editor = getEditor();
        editor.putString(SHARE_SHAKE_TYPE, ShakeType);
        editor.commit();
    }

    public static void setCheck(boolean isCheck) {
        Editor editor = getEditor();
        editor.putBoolean(ISCHECK, isCheck);
        editor.commit();
    }

    /**
     * Each call returns a new editor, so a setter must put and commit on the same editor it got.
     * setPermissionConfirm does this by chaining the calls.
     */
    private static Editor getEditor() {
        return getSharedPreferences().edit();
    }

    public static boolean isChecked() {
        // Defaults to true, so the check counts as on until setCheck(false) has been stored.
        return getSharedPreferences().getBoolean(ISCHECK, true);
    }

    /**
     * 获取sharepreference对象
     *
     * @return sharepreference对象
     */
    private static SharedPreferences getSharedPreferences() {
        // Uses the application context from UzaoApplication.getInstance(), so callers need no
        // Context, and it opens the same settings file as the methods that take one.
        return UzaoApplication.getInstance().getApplicationContext()
                .getSharedPreferences(SHARE_PREFERENCE_BTSMART2, Context.MODE_PRIVATE);
    }

    /**
     * 保存动态申请权限已经同意用户协议
     */
    public static void setPermissionConfirm() {
        // Only ever stores true, and this class has no method that clears the flag;
        // getPermissionConfirm reads false until this has run once.
        getEditor().putBoolean(SHARE_PERMISSION_CONFIRM, true).commit();
    }

    /**
     * 查询动态申请权限已经同意用户协议
     */
    public static boolean getPermissionConfirm() {
        return getSharedPreferences().getBoolean(SHARE_PERMISSION_CONFIRM, false);
    }
}
