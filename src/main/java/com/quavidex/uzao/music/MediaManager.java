/*
 * Gives one shared entry point to music playback by forwarding each call to a PlayerController
 * that must first be registered with setPlayerController. Until a controller is registered, every
 * call is a no-op or returns a fixed default: false, 0, -1, null, "" or a new empty list. Most
 * calls that change playback or the current track also send a BROADCAST_UPDATEUI intent through
 * the application, so the screens refresh after the controller has acted. seekTo and seekto take
 * seconds and milliseconds respectively, and getCurPosition and getCurrentPosition return the same
 * two units.
 */
package com.quavidex.uzao.music;

import android.content.Intent;

import com.quavidex.uzao.UzaoApplication;
import com.quavidex.uzao.entity.MusicInfo;
import com.quavidex.uzao.utils.Constants;

import java.util.ArrayList;

public class MediaManager {
    private static final String TAG = MediaManager.class.getSimpleName();
    /**
     * The single shared instance, created by getInstance on first use.
     */
    private static MediaManager mInstance;

    /**
     * Replaced on each setPlayerController call, and null until the first one.
     */
    private PlayerController mPlayerController;

    private void sendBroadcast(Intent mIntent) {
        UzaoApplication.getInstance().sendBroadcast(mIntent);
    }

    public void setPlayerController(PlayerController playerController) {
        this.mPlayerController = playerController;
    }

    public PlayerController getPlayerController() {
        return mPlayerController;
    }

    /**
     * The instance is created the first time this is called and the same object is returned
     * afterwards.
     */
    public static MediaManager getInstance() {
        if (mInstance == null) {
            mInstance = new MediaManager();
        }
        return mInstance;
    }

    public boolean isPlaying() {
        if (null != mPlayerController) {
            return mPlayerController.isPlaying();
        }
        return false;
    }

    public boolean isPrepare() {
        if (null != mPlayerController) {
            return mPlayerController.isPrepare();
        }
        return false;
    }

    /**
     * Unlike isPlaying, the local check ignores whether the playlist index is valid and asks only
     * whether the player itself is running.
     */
    public boolean isLocalPlaying() {
        if (null != mPlayerController) {
            return mPlayerController.isLocalPlaying();
        }
        return false;
    }

    public void playMusic() {
        if (null != mPlayerController) {
            mPlayerController.playMusic();
            // The broadcast is sent once playMusic has returned, and the track may still be
            // loading asynchronously at that point.
            sendBroadcast(new Intent(Constants.BROADCAST_UPDATEUI));
        }
    }

    public void stopMusic() {
        if (null != mPlayerController) {
            mPlayerController.stop();
            sendBroadcast(new Intent(Constants.BROADCAST_UPDATEUI));
        }
    }

    public void startMusic() {
        if (null != mPlayerController) {
            mPlayerController.start();
            sendBroadcast(new Intent(Constants.BROADCAST_UPDATEUI));
        }
    }

    public void pauseMusic() {
        if (null != mPlayerController) {
            mPlayerController.pause();
            sendBroadcast(new Intent(Constants.BROADCAST_UPDATEUI));
        }
    }

    public void startMusicUser() {
        if (null != mPlayerController) {
            // The user variants put the controller into its user-paused state, while pauseMusic
            // and startMusic only move between playing and the locally paused state.
            mPlayerController.startByUser();
            sendBroadcast(new Intent(Constants.BROADCAST_UPDATEUI));
        }
    }

    public void pauseMusicUser() {
        if (null != mPlayerController) {
            mPlayerController.pauseByUser();
            sendBroadcast(new Intent(Constants.BROADCAST_UPDATEUI));
        }
    }
    public void pauseLocalMusic(){
        if (null != mPlayerController) {
            mPlayerController.localPause();
        }
        // Unlike the other broadcasting methods, this one broadcasts even when no controller is
        // registered.
        sendBroadcast(new Intent(Constants.BROADCAST_UPDATEUI));
    }

    public void seekTo(int progress) {
        if (null != mPlayerController) {
            // The controller multiplies this value by 1000, so progress is in seconds.
            mPlayerController.seekTo(progress);
        }
    }

    public void seekto(int progress) {
        if (null != mPlayerController) {
            // Passed to the player unchanged, so progress is in milliseconds.
            mPlayerController.seekto(progress);
        }
    }

    public void playPre() {
        if (mPlayerController != null) {
            mPlayerController.playPre();
            sendBroadcast(new Intent(Constants.BROADCAST_UPDATEUI));
        }
    }

    public void playNext() {
        if (mPlayerController != null) {
            mPlayerController.playNext();
            sendBroadcast(new Intent(Constants.BROADCAST_UPDATEUI));
        }
    }

    public int getCurPosition() {
        if (mPlayerController != null) {
            // Seconds rounded to the nearest second, for example 2500 ms gives 3.
            return mPlayerController.getCurrentPosition();
        }
        return 0;
    }
    public int getCurrentPosition(){
        if (mPlayerController !=null){
            // Raw milliseconds from the player.
            return mPlayerController.getCurrentPositions();
        }
        return 0;
    }
    public void setCurPosition(int curPosition) {
        if (null != mPlayerController) {
            mPlayerController.setCloudCurrentPosition(curPosition);
        }
    }

    /**
     * 获取当前播放的歌曲的歌曲加信息，返回为null代表没有播放歌曲
     */
    public MusicInfo getMusicInfo() {
        if (null != mPlayerController) {
            // The controller returns the playlist entry at the current index, not the value stored
            // by setMusicInfo.
            return mPlayerController.getMusicInfo();
        }
        return null;
    }

    /**
     * 设置当前播放歌曲的信息
     */
    public void setMusicInfo(MusicInfo musicinfo) {
        if (null != mPlayerController) {
            mPlayerController.setMusicInfo(musicinfo);
            sendBroadcast(new Intent(Constants.BROADCAST_UPDATEUI));
        }
    }

    /**
     * 设置播放歌曲的列表
     */
    public void setMusicList(ArrayList<MusicInfo> musicList) {
        if (null != mPlayerController) {
            // The controller copies the list, so later changes to musicList do not affect
            // playback, and an empty list also stops playback and clears the index.
            mPlayerController.setMusicList(musicList);
        }
    }

    /**
     * 获取播放歌曲的列表
     */
    public ArrayList<MusicInfo> getMusicList() {
        if (null != mPlayerController) {
            // This is the controller's own list object, so changing it changes the playlist, while
            // the fallback is a fresh list each call.
            return mPlayerController.getPlayList();
        }
        return new ArrayList<>();
    }

    /**
     * 重置音频
     */
    public void reset() {
        if (null != mPlayerController) {
            // Clears only the stored track info and cloud position, so the player, the playlist
            // and the index are kept.
            mPlayerController.releaseMedia();
        }
    }

    /**
     * 销毁音频
     */
    public void destroyMusic() {
        if (null != mPlayerController) {
            // Also clears the playlist, the index, the mode and the event listener, and releases
            // the player.
            mPlayerController.destroyMedia();
        }
    }

    public int getMode() {
        if (null != mPlayerController) {
            return mPlayerController.getMode();
        }
        return 0;
    }

    public void setMode(int mode) {
        if (null != mPlayerController) {
            mPlayerController.setMode(mode);
        }
    }

    public String getCurMusicUrl() {
        if (null != mPlayerController) {
            return mPlayerController.getMusicUrl();
        }
        return "";
    }

    public void setMusicIndex(int musicIndex) {
        if (null != mPlayerController) {
            mPlayerController.setMusicIndex(musicIndex);
        }
    }

    public int getMusicIndex() {
        if (null != mPlayerController) {
            return mPlayerController.getMusicIndex();
        }
        // -1 means no track is selected, which is also the controller's starting index.
        return -1;
    }

    public void setOnMusicEventListener(PlayerController.OnKMusicServerEventListener mListener) {
        if (null != mPlayerController) {
            // Only a listener given while a controller is registered is kept, and a later
            // setPlayerController does not carry it over.
            mPlayerController.setOnMusicEventListener(mListener);
        }
    }
    public int getAudioSessionId(){
        if (null != mPlayerController){
            return mPlayerController.getAudioSessionId();
        }
        return 0;
    }
}
