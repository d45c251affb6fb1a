/*
 * Captures microphone audio on a RecordingThread and passes each short[] buffer, together with the
 * color string read from mBleManager, to AudioBrightnessUtil.setAudiofft. A wave animation and the
 * selected state of the start button show whether recording is running. The start button toggles
 * between onStartRecording and onStopRecording, and checks the RECORD_AUDIO permission before
 * starting. Music is paused via MediaManager on entry and resumed in onDestroy, and stopping
 * always sends the saved color back with setColor(color, 5).
 */
package com.quavidex.uzao.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.animation.LinearOutSlowInInterpolator;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.OnClick;

import com.quavidex.uzao.R;
import com.quavidex.uzao.music.MediaManager;
import com.quavidex.uzao.recording.AudioDataReceivedListener;
import com.quavidex.uzao.recording.RecordingThread;
import com.quavidex.uzao.recording.WaveView;
import com.quavidex.uzao.utils.AudioBrightnessUtil;
import com.quavidex.uzao.utils.MusicUtils;

public class AudioRecordActivity extends BaseActivity {
    /**
     * Request code that onRequestPermissionsResult compares against to recognise the answer to the
     * microphone request.
     */
    private static final int REQUEST_RECORD_AUDIO = 13;
    @BindView(R.id.wave_view)
    WaveView mWaveView;
    @BindView(R.id.tv_start)
    ImageView tvStart;

    private RecordingThread mRecordingThread;
    /**
     * Hex color string passed along with every audio buffer and restored on the device when
     * recording stops; it stays "ffffff" until initReadColor runs or when readColor returns an
     * empty value.
     */
    private String color = "ffffff";

    public static void startActivity(Context context) {
        Intent intent = new Intent(context, AudioRecordActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected int getContentViewId() {
        return R.layout.activity_audio_record;
    }

    @Override
    protected void initAllMembersData(Bundle savedInstanceState) {
        // initData must create mRecordingThread before setRecord can use it; initReadColor may run
        // afterwards because the listener reads the color field on every buffer instead of copying
        // it when it is built.
        initData();
        initWaveView();
        initReadColor();
        // Paired with startMusic in onDestroy, which resumes playback whether or not recording
        // ever started.
        MediaManager.getInstance().pauseMusic();
    }

    private void initReadColor() {
        color = mBleManager.readColor();
        if (TextUtils.isEmpty(color)) {
            // Fall back to white when the device reports no color
            color = "ffffff";
        }
    }

    private void initWaveView() {
        mWaveView.setDuration(8000L);
        mWaveView.setStyle(Paint.Style.FILL);
        mWaveView.setSpeed(500);
        mWaveView.setInterpolator(new LinearOutSlowInInterpolator());
    }

    private void initData() {

        getTopTitleBar().setTitle(R.string.rhythm);
        getTopTitleBar().setDisplayShowHomeEnabled(true);

        // The listener does not capture the color value; each buffer reads the field at that
        // moment, so any later change to color takes effect on the next buffer.
        mRecordingThread = new RecordingThread(new AudioDataReceivedListener() {
            @Override
            public void onAudioDataReceived(short[] data) {
                AudioBrightnessUtil.setAudiofft(data, color);
            }
        });
    }

    @OnClick({R.id.home, R.id.tv_start})
    public void onClick(View view) {
        if (view.getId() == R.id.home) {
            finish();
        } else {
            setRecord();
        }
    }

    /**
     * Toggles on recording(): when idle it goes through the permission check before starting, and
     * when running it stops. The null guard ignores clicks once onDestroy has cleared the thread.
     */
    private void setRecord() {
        if (mRecordingThread != null) {
            if (!mRecordingThread.recording()) {
                startAudioRecordingSafe();
            } else {
                onStopRecording();
            }
        }
    }

    /**
     * Also reached when permission is denied, so it must work even if recording never started; it
     * resets the UI, stops capture, releases the audio manager listener and restores the saved
     * color on the device.
     */
    private void onStopRecording() {
        tvStart.setSelected(false);
        mWaveView.stop();
        mRecordingThread.stopRecording();
        MusicUtils.getInstance().adjustAudioManagerListener(false);
        mBleManager.setColor(color, 5);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // super.onDestroy has already unbound mWaveView and tvStart, so this cleanup touches only
        // the thread, the BLE color and the audio listener. Setting the field to null makes
        // setRecord ignore any later click.
        if (mRecordingThread != null) {
            mRecordingThread.stopRecording();
            mBleManager.setColor(color, 5);
            mRecordingThread = null;
            MusicUtils.getInstance().adjustAudioManagerListener(false);
        }
        MediaManager.getInstance().startMusic();
    }

    private void startAudioRecordingSafe() {
        // If permission is already granted, recording starts at once; otherwise the flow continues
        // asynchronously in onRequestPermissionsResult.
        int permission = ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO);
        if (permission == PackageManager.PERMISSION_GRANTED) {
            onStartRecording();
        } else {
            requestMicrophonePermission();
        }
    }

    private void onStartRecording() {
        mRecordingThread.startRecording();
        MusicUtils.getInstance().adjustAudioManagerListener(true);
        mWaveView.start();
        tvStart.setSelected(true);

    }

    private void requestMicrophonePermission() {
        // Both branches send the same request, so the rationale check does not change what the
        // user sees.
        if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.RECORD_AUDIO)) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.RECORD_AUDIO},
                    REQUEST_RECORD_AUDIO);
        } else {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.RECORD_AUDIO},
                    REQUEST_RECORD_AUDIO);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        // mDestroy is set in BaseActivity.onDestroy; a result that arrives after destruction is
        // dropped because the views and the thread are already gone.
        if (this.mDestroy) {
            return;
        }
        // Only one permission is requested, so only the first result matters. A denial, or an
        // empty array when the request was interrupted, goes to onStopRecording, which resets the
        // button and resends the saved color.
        if (requestCode == REQUEST_RECORD_AUDIO && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            onStartRecording();
        } else {
            onStopRecording();
        }
    }
}
