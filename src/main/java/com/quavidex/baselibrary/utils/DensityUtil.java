/*
 * Converts dp to pixels with the system display density. Callers pass no Context, so the density
 * comes from Resources.getSystem(). The +0.5 rounds to the nearest pixel: 96 dp at density 2.0
 * gives 192 px.
 */
package com.quavidex.baselibrary.utils;

import android.content.res.Resources;

public class DensityUtil {

    public static int dp2px(float dpValue) {
        float scale = Resources.getSystem().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }
}
