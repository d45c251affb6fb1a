/*
 * Background service that owns the music player. UzaoApplication starts it with startService;
 * onCreate makes the PlayerController and hands it to MediaManager, which every screen uses to
 * play, pause, seek and list music. Nothing binds to it. onDestroy stops playback, clears the
 * controller's state and takes it back from MediaManager.
 */
package com.quavidex.uzao.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.quavidex.uzao.music.MediaManager;
import com.quavidex.uzao.music.PlayerController;

public class PlayService extends Service {

    private PlayerController mPlayerController;

    @Override
    public void onCreate() {
        super.onCreate();
        mPlayerController = new PlayerController();
        MediaManager.getInstance().setPlayerController(mPlayerController);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Started only, never bound.
        return null;
    }

    @Override
    public void onDestroy() {
        // stopMusic releases the MediaPlayer; destroyMusic then clears the list, index and
        // listener, and MediaManager forgets the controller so later calls do nothing.
        MediaManager.getInstance().stopMusic();
        MediaManager.getInstance().destroyMusic();
        if (MediaManager.getInstance().getPlayerController() == mPlayerController) {
            MediaManager.getInstance().setPlayerController(null);
        }
        mPlayerController = null;
        super.onDestroy();
    }
}
