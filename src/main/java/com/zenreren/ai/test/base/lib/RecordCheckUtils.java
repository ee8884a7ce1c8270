/*
 * Probes the microphone by briefly recording: it checks the permission, then requires a 16 kHz
 * mono 16-bit AudioRecord to start and return data. Every failure path returns false. Any recorder
 * that was created is stopped and released on the way out, early returns included.
 */
package com.zenreren.ai.test.base.lib;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import androidx.core.content.ContextCompat;

/**
 * 录音设备检查
 */
public class RecordCheckUtils {
    private static final int SAMPLE_RATE = 16000;

    /**
     * True when the record permission is granted and the microphone really delivers data. It
     * reads from the microphone, so call it off the UI thread.
     */
    public static boolean checkRecord(Context context) {
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.RECORD_AUDIO)
                != PackageManager.PERMISSION_GRANTED) {
            return false;
        }
        int bufferSize = AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
                AudioFormat.ENCODING_PCM_16BIT);
        // getMinBufferSize returns a negative error code when the device can't record in this
        // format.
        if (bufferSize <= 0) {
            return false;
        }
        AudioRecord audioRecord = null;
        try {
            audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE,
                    AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, bufferSize);
            // A recorder that could not be set up reports an uninitialized state here instead of
            // throwing from the constructor.
            if (audioRecord.getState() != AudioRecord.STATE_INITIALIZED) {
                return false;
            }
            audioRecord.startRecording();
            // 被其他应用占用时不会进入录音状态
            if (audioRecord.getRecordingState() != AudioRecord.RECORDSTATE_RECORDING) {
                return false;
            }
            byte[] buffer = new byte[bufferSize];
            // One minimum-size buffer is enough. read returns the byte count or a negative error
            // code, so only real data counts as success.
            return audioRecord.read(buffer, 0, bufferSize) > 0;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            if (audioRecord != null) {
                try {
                    // stop throws IllegalStateException on a recorder that never started, as
                    // happens after the early returns above; release still runs.
                    audioRecord.stop();
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                }
                audioRecord.release();
            }
        }
    }
}
