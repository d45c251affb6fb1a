/*
 * Receives the microphone samples RecordingThread reads: one call per buffer of 16-bit mono PCM,
 * made on the recording thread.
 */
package com.quavidex.uzao.recording;

public interface AudioDataReceivedListener {
    void onAudioDataReceived(short[] data);
}
