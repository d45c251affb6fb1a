/*
 * Runs the music screen. It copies MediaManager's current track and play state into the title bar,
 * seek bar, time labels and play button, and turns captured audio into light colours sent through
 * BleManager. A broadcast receiver calls updateUI whenever an update is announced. updateUI starts
 * or stops a one-second Handler loop that copies the playback position into the seek bar, and
 * while playing it requests RECORD_AUDIO and then attaches a Visualizer and an Equalizer to the
 * player's audio session. The Visualizer's FFT callback reads the shared color and isShow fields,
 * and onDestroy tears all of this down and ends playback.
 */
package com.quavidex.uzao.fragment;

import android.Manifest;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.AnimationDrawable;
import android.media.AudioManager;
import android.media.audiofx.Equalizer;
import android.media.audiofx.Visualizer;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.quavidex.uzao.R;
import com.quavidex.uzao.activity.AudioRecordActivity;
import com.quavidex.uzao.activity.MusicPlaylistActivity;
import com.quavidex.uzao.activity.SpeedActivity;
import com.quavidex.uzao.ble.BleManager;
import com.quavidex.uzao.entity.MusicInfo;
import com.quavidex.uzao.music.MediaManager;
import com.quavidex.uzao.utils.AudioBrightnessUtil;
import com.quavidex.uzao.utils.Constants;
import com.quavidex.uzao.utils.SharedPreferencesUtil;
import com.quavidex.uzao.utils.TimeFormat;

import io.reactivex.functions.Consumer;

/**
 * Description：  音乐模式
 */
public class MusicFragment extends BaseFragment {

    @BindView(R.id.tv_startime)
    TextView mStartime;
    @BindView(R.id.animation_music)
    ImageView mAnimationMusic;
    @BindView(R.id.music_seekbar)
    SeekBar mMusicSeekbar;
    @BindView(R.id.tv_endtime)
    TextView mEndtime;
    @BindView(R.id.img_play)
    ImageView mImgPlayStatus;
    @BindView(R.id.cover_bg)
    TextView mCoverBg;
    /**
     * Created on the fragment's thread, so mRunnable reposts itself on that looper and updates the
     * views there.
     */
    private Handler mHandler = new Handler();

    /**
     * Last position read by mRunnable, in the seek bar's unit; updateUI reuses it to redraw the
     * bar and start label while paused.
     */
    private int mCurrentPosition;
    private Visualizer mVisualizer;
    private Equalizer mEqualizer;
    private AudioManager mAudioManager;
    /**
     * True while the user drags the seek bar; mRunnable then skips its view update so the thumb is
     * not pulled back to the playing position.
     */
    private boolean isTouch;
    private AnimationDrawable drawable;
    /**
     * Hex colour handed to every lighting call; starts as white and is refreshed from the device
     * in onShowFragment.
     */
    private String color = "ffffff";
    /**
     * Mirrors the last onShowFragment value; the FFT callback sends nothing while it is false.
     */
    private boolean isShow;
    private MusicInfo musicInfo;
    private MusicMusicReceiver mReceiver;

    @Override
    public int getContentViewId() {
        return R.layout.fragment_music;
    }

    @Override
    protected void initAllMembersData(Bundle savedInstanceState) {
        // Placeholder title; updateUI, reached through registerReceiver on the next line, replaces
        // it with name and artist when a track is loaded.
        getTopTitleBar().setTitle(getString(R.string.tab_music) + "\n" + getString(R.string.tab_music));
        // Runs before initUI, so the first updateUI sees drawable still null, which is why its
        // animation calls are null-checked.
        registerReceiver();
        initUI();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Hides the cover that onViewClicked shows before opening the playlist or speed screen, so
        // the cover is only up while that screen is in front.
        mCoverBg.setVisibility(View.GONE);
    }

    @Override
    protected void onShowFragment(boolean isShow) {
        super.onShowFragment(isShow);
        this.isShow = isShow;
        if (isShow) {
            if (mBleManager != null) {
                color = mBleManager.readColor();
                // TextUtils.isEmpty treats null as empty, so a missing reply from the device also
                // falls back to white.
                if (TextUtils.isEmpty(color)) {
                    color = "ffffff";
                }
            }
        }
    }

    private void initUI() {
        // The image's drawable must be an AnimationDrawable or this cast throws; it stays stopped
        // until updateUI sees playback running.
        drawable = (AnimationDrawable) mAnimationMusic.getDrawable();
        drawable.stop();
        mAudioManager = (AudioManager) getActivity().getSystemService(Service.AUDIO_SERVICE);
        mMusicSeekbar.setOnSeekBarChangeListener(getMusicOnSeekBarChangeListener());
        //设置TopBar的背景与StatusBar的背景色
        getTopTitleBar().setBackgroundColor(ContextCompat.getColor(getActivity(), android.R.color.transparent));
        getTopTitleBar().setStatusBarBackgroundColor(ContextCompat.getColor(getActivity(), android.R.color.transparent));
    }

    //对应seekbar 的监听
    private SeekBar.OnSeekBarChangeListener getMusicOnSeekBarChangeListener() {
        return new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                if (mStartime != null)
                    mStartime.setText(TimeFormat.timeFormat(i));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                isTouch = true;
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                isTouch = false;
                // Seeking happens only on release, using the bar's unit, so dragging does not
                // issue a seek on every step.
                MediaManager.getInstance().seekTo(seekBar.getProgress());
            }
        };
    }

    private void registerReceiver() {
        mReceiver = new MusicMusicReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(Constants.BROADCAST_UPDATEUI);
        // Stays registered from setup until onDestroy, whether or not the fragment is shown.
        getActivity().registerReceiver(mReceiver, filter);
        updateUI();
    }

    //更换音乐时 更新
    public void updateUI() {
        musicInfo = MediaManager.getInstance().getMusicInfo();
        if (musicInfo != null) {
            getTopTitleBar().setTitle(musicInfo.getName() + "\n"
                    + musicInfo.getArtist());
            // Duration divided by 1000 sets the bar's range: a duration of 215000 gives max 215,
            // and the end label formats 215. Positions from getCurPosition land on this same bar,
            // so they must use that unit.
            mMusicSeekbar.setMax((int) (musicInfo.getDuration() / 1000));
            mMusicSeekbar.setEnabled(true);
            mEndtime.setText(TimeFormat.timeFormat((int) (musicInfo.getDuration() / 1000)));
            boolean b = MediaManager.getInstance().isPlaying();
            mImgPlayStatus.setSelected(b);
            if (b) {
                // Each update while playing asks for RECORD_AUDIO again; the effects are built
                // only when the consumer receives true.
                checkPermission(getRecordAudioVisualizer(), Manifest.permission.RECORD_AUDIO);
                // Removing before posting keeps a single polling loop even when several broadcasts
                // arrive during playback.
                mHandler.removeCallbacks(mRunnable);
                mHandler.post(mRunnable);
                if (drawable != null)
                    drawable.start();
            } else {
                animStop();
                // While paused, the bar and start label show the last polled position instead of
                // querying the player.
                mMusicSeekbar.setProgress(mCurrentPosition);
                mStartime.setText(TimeFormat.timeFormat(mCurrentPosition));
                mHandler.removeCallbacks(mRunnable);
            }
        } else {
            animStop();
            // With no track loaded the bar is disabled so it cannot be dragged into a seek.
            mMusicSeekbar.setEnabled(false);
        }
    }

    /**
     * Consumer passed to checkPermission; without a true result no Visualizer exists, so the
     * lights do not follow the music.
     */
    private Consumer<Boolean> getRecordAudioVisualizer() {
        return new Consumer<Boolean>() {
            @Override
            public void accept(Boolean aBoolean) throws Exception {
                if (aBoolean) {
                    setupVisualizer();
                    setupEqualizer();
                }
            }
        };
    }

    //动画停止
    private void animStop() {
        if (drawable != null)
            drawable.stop();
    }

    @OnClick({R.id.img_voice_start, R.id.img_playlist, R.id.img_pre, R.id.img_play, R.id.img_next, R.id.img_more})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.img_voice_start://开启录音控制界面
                AudioRecordActivity.startActivity(getActivity());
                break;
            case R.id.img_playlist://播放列表
                // The cover goes up before the other screen opens; onResume hides it on return.
                mCoverBg.setVisibility(View.VISIBLE);
                MusicPlaylistActivity.startActivity(getActivity());
                break;
            case R.id.img_pre:
                MediaManager.getInstance().playPre();
                break;
            case R.id.img_play:
                play();
                break;
            case R.id.img_next:
                MediaManager.getInstance().playNext();
                break;
            case R.id.img_more:
                mCoverBg.setVisibility(View.VISIBLE);
                SpeedActivity.startActivity(getActivity());
                break;
        }
    }
    public void play(){
        // Taps before the player reports it is prepared are ignored.
        if (MediaManager.getInstance().isPrepare()) {
            if (MediaManager.getInstance().isPlaying()) {
                MediaManager.getInstance().pauseMusicUser();
                // The button state is flipped at once instead of waiting for an update broadcast.
                mImgPlayStatus.setSelected(false);
                mBleManager.setColor(color, 0);//设备关灯
            } else {
                MediaManager.getInstance().startMusicUser();
                mImgPlayStatus.setSelected(true);
            }
        }
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregistering first stops broadcasts from calling updateUI during teardown; effects are
        // released before the player is stopped and destroyed, so leaving this fragment ends
        // playback.
        unregisterReceiver();
        removeCallbacks();
        animStop();
        releaseVisualizer();
        releaseEqualizer();
        MediaManager.getInstance().stopMusic();
        MediaManager.getInstance().destroyMusic();
    }

    private void releaseEqualizer() {
        if (mEqualizer != null) {
            mEqualizer.release();
            mEqualizer = null;
        }
    }

    private void unregisterReceiver() {
        if (mReceiver != null)
            getActivity().unregisterReceiver(mReceiver);
    }

    private void removeCallbacks() {
        if (mHandler != null && mRunnable != null) {
            mHandler.removeCallbacks(mRunnable);
        }
    }
    private Runnable mRunnable = new Runnable() {
        @Override
        public void run() {
            if (!isTouch) {
                mCurrentPosition = MediaManager.getInstance().getCurPosition();
                mMusicSeekbar.setProgress(mCurrentPosition);
                mStartime.setText(TimeFormat.timeFormat(mCurrentPosition));
            }
            // Reposts unconditionally, so the loop runs until removeCallbacks; the drag check only
            // skips the view update.
            mHandler.postDelayed(this, 1000);//累加1秒
        }
    };

    /**
     * 释放Visualizer
     */
    private void releaseVisualizer() {
        if (mVisualizer != null) {
            mVisualizer.release();
            mVisualizer = null;
        }
    }

    /**
     * set up EQualizer
     */
    private void setupEqualizer() {
        if (mEqualizer == null) {
            // Built once with priority 0 on the session id current at that moment; later calls
            // keep this instance even if the session changes.
            mEqualizer = new Equalizer(0, MediaManager.getInstance().getAudioSessionId());
        }
    }

    /*
     * set up Visualizer
     * */
    private void setupVisualizer() {
        int audioSessionId = MediaManager.getInstance().getAudioSessionId();
        // Any earlier Visualizer is released first, so at most one stays attached.
        releaseVisualizer();
        try {
            // A session id of 0 or less falls back to session 0, the global output mix; a failing
            // constructor is logged and leaves mVisualizer null.
            mVisualizer = new Visualizer(audioSessionId <= 0 ? 0 : audioSessionId);
        } catch (Exception e) {
            Log.e("MusicFragment", "setupVisualizer: " + e.toString());
            return;
        }
        // Capture size may only be changed while the Visualizer is disabled, so it is switched off
        // before being configured.
        mVisualizer.setEnabled(false);
        // 采样大小取 getCaptureSizeRange() 的最小值
        mVisualizer.setCaptureSize(Visualizer.getCaptureSizeRange()[0]);
        // Android提供该方法来设置我们需要的监听对象
        mVisualizer.setDataCaptureListener(mVisualizerListener,
                //getMaxCaptureRate() 获取采样的最大率
                Visualizer.getMaxCaptureRate() / 2,
                false, true);
        // The false, true arguments above ask for FFT data only, at half the maximum capture rate,
        // so onWaveFormDataCapture is not called under this setup.
        mVisualizer.setEnabled(true);
    }

    //对于Visualizer 的监听
    private Visualizer.OnDataCaptureListener mVisualizerListener = new Visualizer.OnDataCaptureListener() {

        @Override
        public void onWaveFormDataCapture(Visualizer visualizer, byte[] waveform, int samplingRate) {
            //visualizer=当前频率管理类；waveform=采样数据对象；samplingRate=采样频率；
            AudioBrightnessUtil.setColorByWave(waveform, color, mAudioManager);
        }

        // Shared by both branches of onFftDataCapture: it throttles colour sends while playing and
        // caps the off commands after stopping.
        private int count;

        @Override
        public void onFftDataCapture(Visualizer visualizer, byte[] fft, int samplingRate) {
            if (mDestroy)
                return;
            if (BleManager.incomingFlag || !isShow)
                return;
            // SharedPreferencesUtil.isChecked decides whether the lights follow the music.
            if (MediaManager.getInstance().isPlaying() && SharedPreferencesUtil.isChecked()) {
                // From count 0 the first two frames only increment it, and the third sends a
                // colour; after each send count ends at 1, so from then on every second frame
                // sends.
                if (count > 1) {
                    count = 0;
                    AudioBrightnessUtil.setColor(fft,color);//随音乐亮灯
                }
                count++;
            } else {
                // Count carries over from the playing branch: stopping at count 1 sends two
                // commands, at 2 one, and from 0 three. It then sits at 3, so resumed playback
                // sends a colour on the very next frame.
                if (count < 3) {//确保关灯
                    mBleManager.setColor(color, 5);
                    count++;
                }
            }
        }
    };

    /**
     * Broadcast Receiver
     */
    private class MusicMusicReceiver extends BroadcastReceiver {

        /**
         * Each update broadcast re-runs updateUI, refreshing title, bar, labels and play state.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(Constants.BROADCAST_UPDATEUI)) {
                // UI update broadcast
                updateUI();
            }
        }
    }
}
