/*
 * Defines string keys and broadcast actions as the app package name plus a suffix, which makes
 * them unique to this app, and the three play-order mode numbers.
 */
package com.quavidex.uzao.utils;

import com.quavidex.uzao.UzaoApplication;

public class Constants {
    /**
     * Read once when the class is first loaded, so UzaoApplication.getInstance() must already
     * return the running application at that point; every key below is built from this value.
     */
    public static final String mPackageName = UzaoApplication.getInstance().getPackageName();

    //无声控
    public static final String SHAKE_NONE = mPackageName + ".shake.none";

    //随机声控
    public static final String SHAKE_RANDOM = mPackageName + ".shake.random";

    //七彩声控
    public static final String SHAKE_SEVEN = mPackageName + ".shake.seven";
    public static final String BROADCAST_UPDATEUI = mPackageName + ".updateUI";
    public static final String ISRECORD_REC = mPackageName + ".isrecrodflash";
    public static final String ISPLAYING = mPackageName + ".isplayingflash";
    public static final String BGIMAGE = mPackageName + ".bgimg";
    public static final String RANDOM = mPackageName + ".random";
    public static final String SEVEN_COLOR = mPackageName + ".seven_color";

    /**
     * 模式顺序播放
     */
    public static final int MODE_ORDER = 0;
    /**
     * 模式随机播放
     */
    public static final int MODE_RANDOM = 1;
    /**
     * 模式单曲播放
     */
    public static final int MODE_SINGLE = 2;
}
