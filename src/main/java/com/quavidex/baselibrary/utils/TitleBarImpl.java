/*
 * Gives a screen access to its TitleBar (the view with id title_bar) and sets up the activity's
 * status bar. The one-argument constructor looks for the title bar in the activity's layout, the
 * two-argument one inside the given view (a fragment's root). getTopTitleBar returns null when the
 * layout has no title bar. onDestroy drops the references to the activity and the view.
 */
package com.quavidex.baselibrary.utils;

import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.quavidex.baselibrary.R;
import com.quavidex.baselibrary.widget.TitleBar;

public class TitleBarImpl {
    private Activity mActivity;
    private TitleBar mTitleBar;

    public TitleBarImpl(Activity activity) {
        mActivity = activity;
        mTitleBar = activity.findViewById(R.id.title_bar);
    }

    public TitleBarImpl(Activity activity, View view) {
        mActivity = activity;
        mTitleBar = view.findViewById(R.id.title_bar);
    }

    /**
     * Light status bar: a white bar with dark icons. Dark icons exist from Android 6.0 (API 23);
     * on older versions the status bar is left as the theme draws it.
     */
    public static void StatusBarLightMode(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Window window = activity.getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.WHITE);
            View decorView = window.getDecorView();
            decorView.setSystemUiVisibility(decorView.getSystemUiVisibility()
                    | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
    }

    public TitleBar getTopTitleBar() {
        return mTitleBar;
    }

    /**
     * Makes the status bar translucent, so the activity's content is laid out under it (API 19
     * and later).
     */
    public void setFlagTranslucentStatus() {
        if (mActivity != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            mActivity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
    }

    public void onDestroy() {
        mActivity = null;
        mTitleBar = null;
    }
}
