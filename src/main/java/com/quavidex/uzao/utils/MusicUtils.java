/*
 * Ties music playback to Android audio focus. The shared instance requests or abandons focus for
 * the music stream with one listener, and focus changes start or pause playback through
 * MediaManager. getInstance creates the instance and fetches the AudioManager from the application
 * context together on the first call, so the static mAudioManager is null until then.
 */
package com.quavidex.uzao.utils;

import android.content.Context;
import android.media.AudioManager;
import android.util.Log;

import com.quavidex.uzao.UzaoApplication;
import com.quavidex.uzao.music.MediaManager;

public class MusicUtils {
    private static String TAG = "MusicUtils";
    private static MusicUtils mInstance;
    private static AudioManager mAudioManager;

    public MusicUtils() {

    }

    public static MusicUtils getInstance() {
        if (mInstance == null) {
            mInstance = new MusicUtils();
            mAudioManager = (AudioManager) UzaoApplication.getInstance().getApplicationContext()
                    .getSystemService(Context.AUDIO_SERVICE);
        }
        return mInstance;
    }

    public void adjustAudioManagerListener(boolean isAddListener) {
        // mAudioManager is set only by getInstance, so calling this on an instance built with the
        // public constructor before getInstance has ever run does nothing.
        if (mAudioManager == null)
            return;
        if (isAddListener) {
            mAudioManager.requestAudioFocus(onAudioFocusChangeListener, AudioManager.STREAM_MUSIC,
                    AudioManager.AUDIOFOCUS_GAIN);
        } else {
            // Abandoning passes the same listener object that was registered, which is how
            // AudioManager matches the request; the listener field is per instance, so requesting
            // and abandoning must go through the same instance.
            mAudioManager.abandonAudioFocus(onAudioFocusChangeListener);
        }
    }

    private AudioManager.OnAudioFocusChangeListener onAudioFocusChangeListener = new AudioManager.OnAudioFocusChangeListener() {
        public void onAudioFocusChange(int focusChange) {
            adjustAudioFocus(focusChange);
        }
    };

    private void adjustAudioFocus(int focusChange) {
        logShow("focusChange: " + focusChange);
        // Every kind of loss, including the duckable one, pauses instead of lowering volume;
        // regaining focus calls startMusic. Other codes are only logged.
        switch (focusChange) {
            case AudioManager.AUDIOFOCUS_GAIN://得到焦点
                //恢复播放
                MediaManager.getInstance().startMusic();
                break;
            case AudioManager.AUDIOFOCUS_LOSS://失去焦点
                MediaManager.getInstance().pauseMusic();
                break;
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT://短暂性失去焦点
                MediaManager.getInstance().pauseMusic();
                break;
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK://短暂性失去焦点并降音
                MediaManager.getInstance().pauseMusic();
                break;
        }
    }

    private static void logShow(String str) {
        // Logs at error level under the tag MusicUtils.
        Log.e(TAG, str);
    }
}
