/*
 * Page hooks for usage analytics, called by BaseActivity when a screen resumes or pauses. This
 * build has no analytics service (BuildConfig.UMENG is false), so each hook only logs the page.
 */
package com.quavidex;

import android.app.Activity;

import com.quavidex.baselibrary.utils.DebugLog;

public class AnalyseUtil {

    public static void onResume(Activity activity) {
        DebugLog.d("Page resumed: " + activity.getClass().getSimpleName());
    }

    public static void onPause(Activity activity) {
        DebugLog.d("Page paused: " + activity.getClass().getSimpleName());
    }
}
