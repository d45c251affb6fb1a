/*
 * Plays a playlist of MusicInfo entries through one MediaPlayer at a time. playMusic builds a
 * fresh player for the entry at musicIndex, prepares it asynchronously, starts it when ready, and
 * on completion picks the next index according to mode and plays again. playState tells a pause
 * the user asked for apart from a local pause, so resuming after a local pause does not undo a
 * user pause. A KMusicHandler tick reports position and duration to the registered listener once
 * per second while the player runs. Most track-level calls check that musicIndex lies inside
 * musiclists first.
 */
package com.quavidex.uzao.music;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.quavidex.uzao.UzaoApplication;
import com.quavidex.uzao.entity.MusicInfo;
import com.quavidex.uzao.utils.Constants;
import com.quavidex.uzao.utils.MusicUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Random;

public class PlayerController {
    private static final String TAG = PlayerController.class.getSimpleName();
    /**
     * The only message code the handler uses, so removing it also cancels any pending tick.
     */
    private static final int MSG_WHAT_PROGRESSUPDATE = 0;
    /**
     * Delay in milliseconds between progress ticks.
     */
    private static final int mPlayTimerDuration = 1000;

    private OnKMusicServerEventListener mListener;
    private MediaPlayer mediaPlayer;
    private MusicInfo musicinfo;
    private KMusicHandler mKMusicHandler;
    private int mCurrentPosition;
    private ArrayList<MusicInfo> musiclists = new ArrayList<MusicInfo>();
    /**
     * -1 means no track is selected, and setMusicIndex does no range check, so any out-of-range
     * value makes playMusic do nothing.
     */
    private int musicIndex = -1;
    public int mode;//0;循环播放；1：随机播放；2.单曲播放
    private int playState = 100;//100 :没有播放状态；101：正在播放；102：用户暂停；103：本地暂停；104：用户暂停后又本地暂停
    /**
     * Set true when a track finishes preparing, and in this class it is reset only through
     * setPrepare.
     */
    private boolean isprepare;
    private int cloudCurrentPosition;

    public void setOnMusicEventListener(OnKMusicServerEventListener mListener) {
        this.mListener = mListener;
    }

    public void getKMusicHandler() {
        if (null == mKMusicHandler) {
            // The no-argument Handler binds to the Looper of the calling thread, so the first
            // playMusic call fixes the thread that later ticks run on.
            mKMusicHandler = new KMusicHandler(this);
        }
    }

    public boolean isPrepare() {
        return isprepare;
    }

    public void setPrepare(boolean prepare) {
        isprepare = prepare;
    }

    public boolean isPlaying() {
        // Also returns false when the index is out of range, even if a player object still exists.
        if (musiclists.size() > 0 && musicIndex >= 0 && musicIndex < musiclists.size()) {
            if (null != mediaPlayer) {
                return mediaPlayer.isPlaying();
            }
        }
        return false;
    }

    public boolean isLocalPlaying() {
        if (null != mediaPlayer) {
            return mediaPlayer.isPlaying();
        }

        return false;

    }

    /**
     * 本地音频暂停
     */
    public void localPause() {
        // A running player is paused only from state 101, which becomes 103, while a user-paused
        // 102 becomes 104 and the player is left alone, so the later start() will not resume it.
        if (null != mediaPlayer && mediaPlayer.isPlaying()) {
            if (playState == 101) {
                mediaPlayer.pause();
                playState = 103;
            } else if (playState == 102) {
                playState = 104;
            }
        }
    }

    public void start() {
        if (null != mediaPlayer) {
            if (musiclists.size() > 0 && musicIndex >= 0 && musicIndex < musiclists.size()) {
                // Resumes only from a local pause (103), while 104 drops back to the user pause
                // 102, and states 100, 101 and 102 are left as they are.
                if (playState == 103) {
                    startMusic();
                } else if (playState == 104) {
                    playState = 102;
                }
            }
        }
    }

    public int getAudioSessionId() {
        if (null == mediaPlayer) {
            return 0;
        }
        return mediaPlayer.getAudioSessionId();
    }

    private void startMusic() {
        // Callers must make sure mediaPlayer is non-null before calling this, and the audio
        // manager listener is enabled before playback starts.
        MusicUtils.getInstance().adjustAudioManagerListener(true);
        mediaPlayer.start();
        playState = 101;

    }

    public void pause() {
        if (musiclists.size() > 0 && musicIndex >= 0 && musicIndex < musiclists.size()) {
            if (null != mediaPlayer) {
                // Same transitions as localPause, but without first checking that the player is
                // running.
                if (playState == 101) {
                    mediaPlayer.pause();
                    playState = 103;
                } else if (playState == 102) {
                    playState = 104;
                }
                Log.e(TAG, "pause: " + playState);
            }
        }
    }

    public void setMusicInfo(MusicInfo mInfo) {
        this.musicinfo = mInfo;
    }

    public void startByUser() {
        if (null != mediaPlayer && musiclists.size() > 0 && musicIndex >= 0 && musicIndex < musiclists.size()) {
            // Starts playback whatever playState is, so a user start overrides a user pause or a
            // local pause.
            startMusic();
        }
    }

    public void pauseByUser() {
        if (musiclists.size() > 0 && musicIndex >= 0 && musicIndex < musiclists.size()) {
            if (null != mediaPlayer) {
                // Enters the user-paused state from any state, including 103 and 104.
                mediaPlayer.pause();
                playState = 102;
            }
        }
    }

    public void stop() {
        if (null != mediaPlayer) {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.pause();
            }
            // The player is released but the list and the index stay, so a later playMusic can
            // rebuild it for the same track.
            playState = 100;
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    public int getCurrentPosition() {
        if (null != mediaPlayer) {
            // Adding 500 before the integer division rounds to the nearest second: 2499 ms gives
            // 2999/1000 = 2, and 2500 ms gives 3.
            return (mediaPlayer.getCurrentPosition() + 500) / 1000;
        }
        return 0;
    }
    public int getCurrentPositions(){
        if (null != mediaPlayer){
            return mediaPlayer.getCurrentPosition();
        }
        return 0;
    }

    public void seekTo(int position) {
        if (null != mediaPlayer) {
            // position is in seconds, for example 90 seeks to 90000 ms.
            mediaPlayer.seekTo(position * 1000);
        }
    }

    public void seekto(int position) {
        if (null != mediaPlayer) {
            mediaPlayer.seekTo(position);
        }
    }

    public boolean setMusicList(ArrayList<MusicInfo> musicList) {
        if (musicList != null) {
            // Copies the entries instead of keeping the caller's list, and null returns false with
            // the current playlist untouched.
            musiclists.clear();
            musiclists.addAll(musicList);
            if (musiclists.size() <= 0) {
                // Goes through the MediaManager singleton, so it acts on whichever controller is
                // registered there.
                MediaManager.getInstance().setMusicIndex(-1);
                MediaManager.getInstance().stopMusic();
                MediaManager.getInstance().setMusicInfo(null);
            }
            return true;
        }
        return false;
    }

    public int getMusicIndex() {
        return musicIndex;
    }

    public MusicInfo getMusicInfo() {
        if (null != musiclists && musiclists.size() > 0 && musicIndex < musiclists.size() && musicIndex >= 0) {
            return musiclists.get(musicIndex);
        }
        return null;
    }

    public void playNext() {
        // Does nothing on an empty list, and otherwise the index always wraps or is drawn at
        // random, so it stays in range.
        if (musiclists.size() > 0) {
            setNextIndex();
            playMusic();
        }
    }

    public void playPre() {
        if (musiclists.size() > 0) {
            setPreIndex();
            playMusic();
        }
    }

    public void destroyMedia() {
        // Resets the mode to MODE_ORDER and drops the listener, so a later session has to register
        // again.
        musicIndex = -1;
        musiclists.clear();
        musicinfo = null;
        mode = Constants.MODE_ORDER;
        cloudCurrentPosition = 0;
        releaseMediaPlayer();
        mListener = null;
    }

    public void releaseMedia() {
        // Leaves the player, the playlist and the index as they are.
        musicinfo = null;
        cloudCurrentPosition = 0;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public int getMode() {
        return mode;
    }

    public String getMusicUrl() {
        if (musiclists.size() > 0 && musicIndex >= 0 && musicIndex < musiclists.size()) {
            return musiclists.get(musicIndex).getUrl();
        }
        return "";
    }

    public void setMusicIndex(int musicIndex) {
        this.musicIndex = musicIndex;
    }

    public ArrayList<MusicInfo> getPlayList() {
        // The live internal list, not a copy.
        return musiclists;
    }

    public void setCloudCurrentPosition(int cloudCurrentPosition) {
        this.cloudCurrentPosition = cloudCurrentPosition;
    }

    public void playMusic() {
        if (musiclists.size() > 0 && musicIndex >= 0 && musicIndex < musiclists.size()) {
            try {
                // releaseMediaPlayer leaves mediaPlayer null, so the null check below always
                // creates a fresh player for each track.
                releaseMediaPlayer();
                if (mediaPlayer == null) {
                    mediaPlayer = new MediaPlayer();
                }
                mediaPlayer.reset();
                getKMusicHandler();
                final MusicInfo info = musiclists.get(musicIndex);
                Log.e(TAG, "info getDuration=" + info.getDuration());
                // On error the player is released and the field becomes null, so the tick loop and
                // the position getters fall back to their no-player results.
                mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                    @Override
                    public boolean onError(MediaPlayer mediaPlayer, int i, int i1) {

                        Log.e(TAG, "OnError - Error code: " + i + " Extra code: " + i1);
                        releaseMediaPlayer();
                        return false;
                    }
                });
                try {
                    // An IOException thrown here goes to the outer catch, which releases the
                    // player and skips the remaining setup.
                    mediaPlayer.setDataSource(info.getUrl());
                } catch (IllegalStateException m) {
                    Log.e(TAG, "setDataSource IllegalStateException");
                    releaseMediaPlayer();
                }
                try {
                    mediaPlayer.prepareAsync();
                } catch (IllegalStateException m) {
                    Log.e(TAG, "prepareAsync IllegalStateException");
                    releaseMediaPlayer();
                }
                // These listeners are attached to the same player object that prepareAsync was
                // called on, so they receive its callbacks once preparation ends.
                mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer mediaPlayer) {
                        Log.e(TAG, "setOnPreparedListener");
                        // Runs when asynchronous preparation finishes, marks the track ready,
                        // starts playback and the progress loop, and stores the player's duration
                        // in milliseconds on the entry.
                        isprepare = true;
                        sendBroadcast(new Intent(Constants.BROADCAST_UPDATEUI));
                        startMusic();
                        updateProgress();
                        info.setDuration(PlayerController.this.mediaPlayer.getDuration());
                    }
                });
                mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mediaPlayer) {
                        Log.e(TAG, "setOnCompletionListener");
                        // In MODE_SINGLE the index stays the same, so the same track is rebuilt
                        // and replayed, and every other mode advances the index first.
                        if (Constants.MODE_SINGLE != mode) {
                            setNextIndex();
                        }
                        playMusic();
                    }
                });
            } catch (IOException e) {
                e.printStackTrace();
                releaseMediaPlayer();
            }
        }
    }

    /**
     * 分发播放进度
     */
    private void updateProgress() {
        // Clearing any pending tick before sending a new one keeps a single progress loop running
        // after repeated plays.
        if (mKMusicHandler.hasMessages(MSG_WHAT_PROGRESSUPDATE)) {
            mKMusicHandler.removeMessages(MSG_WHAT_PROGRESSUPDATE);
        }
        mKMusicHandler.sendEmptyMessage(MSG_WHAT_PROGRESSUPDATE);
    }

    /**
     * 释放当前播器
     */
    private void releaseMediaPlayer() {
        if (null != mediaPlayer) {
            // The player is stopped first if it is running, then released, and the field is nulled
            // so every other method sees that no player exists.
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
            }
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    private void sendBroadcast(Intent mIntent) {
        UzaoApplication.getInstance().sendBroadcast(mIntent);
    }

    public interface OnKMusicServerEventListener {
        /**
         * onProgressUpdate receives milliseconds for both the current time and the total time.
         */
        void onChange(int index);

        void onProgressUpdate(int currentTime, int totalTime);
    }

    /**
     * The tick reschedules itself every second whatever the player state, and only skips the
     * callback while nothing is playing.
     */
    static class KMusicHandler extends Handler {
        private PlayerController controller;

        public KMusicHandler(PlayerController controller) {
            this.controller = controller;
        }

        @Override
        public void handleMessage(Message msg) {
            // The controller's private fields are read directly, since this nested class can see
            // them.
            if (controller.mediaPlayer != null && controller.mediaPlayer.isPlaying()) {
                if (controller.mListener != null) {
                    controller.mListener.onProgressUpdate(controller.mediaPlayer.getCurrentPosition(), controller.mediaPlayer.getDuration());
                }

            }

            sendEmptyMessageDelayed(MSG_WHAT_PROGRESSUPDATE, mPlayTimerDuration);
        }


    }

    /**
     * 获取当前上一首 序列
     */
    private void setPreIndex() {
        // Order and single modes step back and wrap, for example 5 entries with index 0 gives -1
        // and then 4. Random mode may pick the current index again, and any other mode leaves the
        // index unchanged.
        if (mode == Constants.MODE_ORDER || mode == Constants.MODE_SINGLE) {
            musicIndex--;
            if (musicIndex < 0) {
                musicIndex = musiclists.size() - 1;
            }
        } else if (mode == Constants.MODE_RANDOM) {
            if (musiclists.size() > 0) {
                Random random = new Random();
                musicIndex = random.nextInt(musiclists.size());
            }
        }
    }

    /**
     * 获取当前下一首 序列
     */
    private void setNextIndex() {
        // Order and single modes step forward and wrap, for example 5 entries with index 4 gives
        // 5, which is more than 4, so the index becomes 0. Random mode draws any index from 0 to
        // size-1.
        if (mode == Constants.MODE_ORDER || mode == Constants.MODE_SINGLE) {
            musicIndex++;
            if (musicIndex > musiclists.size() - 1) {
                musicIndex = 0;
            }
        } else if (mode == Constants.MODE_RANDOM) {
            if (musiclists.size() > 0) {
                Random random = new Random();
                musicIndex = random.nextInt(musiclists.size());
            }
        }
    }

}
