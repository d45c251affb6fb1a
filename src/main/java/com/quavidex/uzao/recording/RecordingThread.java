/*
 * Records the microphone on a thread of its own. startRecording starts a thread that opens an
 * AudioRecord (MIC, 44100 Hz, mono, 16-bit PCM, the minimum buffer size), and hands every buffer it
 * reads to the listener, on that thread. stopRecording ends the loop, and no buffer reaches the
 * listener after it returns; the thread then stops and releases its AudioRecord after the read in
 * progress returns. recording() is true from startRecording until stopRecording, or until the
 * microphone cannot be opened or read.
 */
package com.quavidex.uzao.recording;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Process;
import android.util.Log;

import java.util.Arrays;

public class RecordingThread {
    private static final String TAG = RecordingThread.class.getSimpleName();
    private static final int SAMPLE_RATE = 44100;
    private static final int CHANNEL_CONFIG = AudioFormat.CHANNEL_IN_MONO;
    private static final int AUDIO_FORMAT = AudioFormat.ENCODING_PCM_16BIT;

    private final AudioDataReceivedListener mListener;
    /**
     * The thread that is currently recording, or null. Each thread loops only while it is still
     * this one, so a thread left over from an earlier start stops on its own.
     */
    private volatile Thread mThread;

    public RecordingThread(AudioDataReceivedListener listener) {
        mListener = listener;
    }

    public boolean recording() {
        return mThread != null;
    }

    public synchronized void startRecording() {
        if (mThread != null) {
            return;
        }
        mThread = new Thread(new Runnable() {
            @Override
            public void run() {
                record();
            }
        }, TAG);
        mThread.start();
    }

    public synchronized void stopRecording() {
        mThread = null;
    }

    /**
     * Clears mThread when the given thread ends by itself, unless a newer start has replaced it.
     */
    private synchronized void finished(Thread thread) {
        if (mThread == thread) {
            mThread = null;
        }
    }

    /**
     * Hands a buffer to the listener while the given thread is still the recording one. Holding the
     * lock that stopRecording takes means no buffer reaches the listener once stopRecording has
     * returned, so what the caller does after stopping is not overtaken by a last buffer.
     */
    private synchronized void deliver(Thread thread, short[] data) {
        if (mThread == thread) {
            mListener.onAudioDataReceived(data);
        }
    }

    private void record() {
        Thread current = Thread.currentThread();
        Process.setThreadPriority(Process.THREAD_PRIORITY_AUDIO);

        // getMinBufferSize gives bytes; two bytes per 16-bit sample.
        int bufferSize = AudioRecord.getMinBufferSize(SAMPLE_RATE, CHANNEL_CONFIG, AUDIO_FORMAT);
        if (bufferSize == AudioRecord.ERROR || bufferSize == AudioRecord.ERROR_BAD_VALUE) {
            bufferSize = SAMPLE_RATE * 2;
        }
        short[] buffer = new short[bufferSize / 2];

        AudioRecord record = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE,
                CHANNEL_CONFIG, AUDIO_FORMAT, bufferSize);
        if (record.getState() != AudioRecord.STATE_INITIALIZED) {
            Log.e(TAG, "AudioRecord could not be initialized");
            record.release();
            finished(current);
            return;
        }
        record.startRecording();

        while (mThread == current) {
            int read = record.read(buffer, 0, buffer.length);
            if (read < 0) {
                Log.e(TAG, "AudioRecord read error " + read);
                break;
            }
            if (read > 0) {
                deliver(current, read == buffer.length ? buffer : Arrays.copyOf(buffer, read));
            }
        }

        record.stop();
        record.release();
        finished(current);
    }
}
