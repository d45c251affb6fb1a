/*
 * Static logging helpers that write through android.util.Log under one tag, so the app's own
 * messages can be filtered together.
 */
package com.quavidex.baselibrary.utils;

import android.util.Log;

public class DebugLog {
    private static final String TAG = "Lamp";

    public static void d(String message) {
        Log.d(TAG, message);
    }

    public static void i(String message) {
        Log.i(TAG, message);
    }

    public static void e(String message) {
        Log.e(TAG, message);
    }
}
