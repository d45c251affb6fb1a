/*
 * Holds application-wide setup and shared state. onCreate stores the instance for the static
 * getters, sets up shake detection, creates the activity list, initializes BleManager, starts
 * PlayService and registers lifecycle counting. The started-activity count links the lifecycle
 * callbacks to the shake handler, which acts only while exactly one activity is started. A shake
 * reads the saved shake mode, broadcasts the matching intent, plays a sound and pauses detection
 * for 1500 ms.
 */
package com.quavidex.uzao;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import com.quavidex.uzao.ble.BleManager;
import com.quavidex.uzao.service.PlayService;
import com.quavidex.uzao.utils.Constants;
import com.quavidex.uzao.utils.ShakeListener;
import com.quavidex.uzao.utils.SharedPreferencesUtil;

import java.util.ArrayList;

public class UzaoApplication extends Application {

    private static final String TAG = "UzaoApplication";
    /**
     * Set in onCreate and returned by getInstance and getApplication.
     */
    private static UzaoApplication mInstance;

    private MediaPlayer player;

    private ArrayList<Activity> activities;
    /**
     * Counts activities that are started but not yet stopped; 0 means background, and shakes are
     * handled only when it is 1.
     */
    private long count;
    private boolean isAPKUpdate;

    //摇一摇
    private ShakeListener mShakeListener = null;
    public String shakeType;

    @Override
    public void onCreate() {
        super.onCreate();
        mInstance = this;
        initShakeListener();
        activities = new ArrayList<>();
        BleManager.init(UzaoApplication.this);
        startPlayService();

        registerActivityLifecycleCallbacks();
    }

    public void registerActivityLifecycleCallbacks() {
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityStarted(Activity activity) {
                // Going from 0 to 1 marks the return to the foreground; a second started activity
                // makes it 2, which is not logged.
                count++;

                if (count == 1) {
                    Log.e("ZXK", "foreground");
                }
            }

            @Override
            public void onActivityStopped(Activity activity) {
                //在不重写所有activity生命周期的情况下
                //可以使用新增的 registerActivityLifecycleCallbacks()方法
                //对Activity的生命周期进行统计 值判断为0
                count--;
                //当count==0
                if (count == 0) {
                    Log.e("ZXK", "background");
                }

            }

            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

            }


            @Override
            public void onActivityResumed(Activity activity) {

            }

            @Override
            public void onActivityPaused(Activity activity) {

            }


            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        });
    }

    public void startPlayService() {
        // Starts PlayService with startService; no binding is made here.
        Intent intent = new Intent(UzaoApplication.this, PlayService.class);
        startService(intent);
    }

    private void initShakeListener() {
        mShakeListener = new ShakeListener(this);
        mShakeListener.setOnShakeListener(new ShakeListener.OnShakeListener() {
            @Override
            public void onShake() {
                shakeType = SharedPreferencesUtil.getShakeType();
                // Shakes are ignored unless exactly one activity is started, e.g. count 0 in the
                // background or 2 while two activities overlap.
                if (count == 1) {
                    // SHAKE_NONE returns with no sound and no pause; any other unmatched value
                    // still plays the sound and pauses detection.
                    if (shakeType.equals(Constants.SHAKE_NONE)) {
                        return;
                    } else if (shakeType.equals(Constants.SHAKE_RANDOM)) {
                        sendBroadcast(new Intent(Constants.RANDOM));
                    } else if (shakeType.equals(Constants.SHAKE_SEVEN)) {
                        sendBroadcast(new Intent(Constants.SEVEN_COLOR));
                    }

                    // Releases the previous shake sound before startSound replaces player, so
                    // only one MediaPlayer is held at a time.
                    stopSound();
                    // Detection stays off until the delayed restart below, so shakes within the
                    // next 1500 ms are ignored.
                    mShakeListener.stop();
                    startSound(); //开始 震动
                    if (!shakeType.equals(Constants.SHAKE_NONE)) {
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                mShakeListener.start();
                            }
                        }, 1500);
                    }
                }
            }
        });
    }

    public void startSound() {
        // Plays the raw shake sound once without looping; if MediaPlayer.create returns null,
        // nothing plays and player stays null.
        player = MediaPlayer.create(UzaoApplication.this, R.raw.shake);
        if (player == null)
            return;
        player.setLooping(false);
        player.start();
    }

    public void stopSound() {
        if (player != null) {
            player.stop();
            player.release();
            // Nulling player makes further stopSound calls do nothing until startSound creates a
            // new one.
            player = null;
        }
    }


    /**
     * 初始化应用程序
     *
     * @return Application
     */
    public static UzaoApplication getApplication() {
        // Falls back to constructing an instance with new when onCreate has not yet stored one.
        if (mInstance == null) {
            mInstance = new UzaoApplication();
        }
        return mInstance;
    }

    /**
     * Activity添加保存
     */
    public void addActivity(Activity activity) {
        if (activities != null) {
            // Removing first moves an activity already in the list to the end without duplicating
            // it, e.g. [A, B] plus A gives [B, A].
            if (activities.contains(activity)) {
                activities.remove(activity);
            }
            activities.add(activity);
        }
    }

    /**
     * Activity移除
     */
    public void removeActivity(Activity activity) {
        if (activities != null && activities.contains(activity)) {
            activities.remove(activity);
        }
    }

    /**
     * 结束所有activity
     */
    public void finishActivity() {
        // Finishes every listed activity but leaves each one in the list; entries are removed only
        // through removeActivity.
        for (int i = 0; i < activities.size(); i++) {
            activities.get(i).finish();
        }
    }

    public static synchronized UzaoApplication getInstance() {
        // Returns null until onCreate has run.
        return mInstance;
    }


    public void setAPKUpdate(boolean APKUpdate) {
        isAPKUpdate = APKUpdate;
    }

    public boolean isAPKUpdate() {
        return isAPKUpdate;
    }
}
