/*
 * Captures microphone PCM audio (16 kHz, mono, 16-bit by default) and hands each chunk read to the
 * callback on the UI thread. start builds the AudioRecord and submits the record loop to the
 * background pool. stop clears a volatile flag, which makes the loop end, stop and release the
 * AudioRecord. Each chunk is copied into a new array, so the callback can keep it while the read
 * buffer is reused.
 */
package com.zenreren.ai.test.examination.util.record;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.util.Log;

import com.zenreren.ai.test.base.lib.Global;

import java.nio.Buffer;
import java.nio.ByteBuffer;

/**
 * 录音
 */
public class MicrophoneRecorder {

    private static final String TAG = MicrophoneRecorder.class.getName();

    /**
     * 音频采样率
     */
    private int mSampleRate = DEFAULT_SAMPLE_RATE;

    /**
     * 音频数据格式:PCM 16位每个样本。保证设备支持。PCM 8位每个样本。不一定能得到设备支持。
     */
    private int mPcmFormat = DEFAULT_PCM_DATA_FORMAT;

    /**
     * 音频录制通道:单声道和双声道
     */
    private int mChannels = DEFAULT_CHANNELS;

    private AudioRecord mAudioRecord;

    private int mChannelConfig;

    /**
     * Volatile because stop writes it on the caller's thread while the record loop reads it on a
     * pool thread.
     */
    private volatile boolean mIsRecording;

    /**
     * Used both as the AudioRecord buffer size and as the byte count of each read.
     */
    private int mBufferSize;

    private MicrophoneRecorderCallback mCallback;

    private static final int DEFAULT_SAMPLE_RATE = 16000;

    private static final int DEFAULT_PCM_DATA_FORMAT = AudioFormat.ENCODING_PCM_16BIT;

    private static final int DEFAULT_CHANNELS = 1;

    public MicrophoneRecorder(MicrophoneRecorderCallback callback) {
        mCallback = callback;
    }

    public int getSampleRate() {
        return mSampleRate;
    }

    public int getChannels() {
        return mChannels;
    }

    public boolean start() {
        try {
            // A channel count of 1 means mono; any other value is treated as stereo.
            mChannelConfig = mChannels == 1 ? AudioFormat.CHANNEL_IN_MONO : AudioFormat.CHANNEL_IN_STEREO;
            mBufferSize = getAudioBufferSize(mChannelConfig, mPcmFormat);
            mAudioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, mSampleRate, mChannelConfig,
                    mPcmFormat, mBufferSize);
        } catch (Exception e) {
            Log.e(TAG, "init AudioRecord exception: " + e.getLocalizedMessage());
            return false;
        }

        // A busy or unavailable microphone can leave the AudioRecord uninitialised without
        // throwing, and this state check catches that.
        if (mAudioRecord.getState() != AudioRecord.STATE_INITIALIZED) {
            Log.e(TAG, "cannot init AudioRecord");
            return false;
        }
        mIsRecording = true;
        Global.submit(new Runnable() {
            @Override
            public void run() {
                record();
            }
        });
        return true;
    }

    private void record() {
        if (mAudioRecord == null || mAudioRecord.getState() != AudioRecord.STATE_INITIALIZED) {
            return;
        }

        ByteBuffer buffer = ByteBuffer.allocate(mBufferSize);
        int read = 0;

        mAudioRecord.startRecording();

        Log.d(TAG, "AudioRecorder started");

        while (mIsRecording) {
            // Blocks until data is ready; a negative error code or zero is skipped, and the loop
            // checks the flag again.
            read = mAudioRecord.read(buffer.array(), 0, mBufferSize);
            if (read > 0 && mCallback != null) {
                // A fresh copy is needed because the runnable runs later on the UI thread, after
                // the next read has overwritten the shared buffer.
                final byte[] data = new byte[read];
                ((Buffer) buffer).position(0);
                ((Buffer) buffer).limit(read);
                buffer.get(data, 0, read);
                Global.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mCallback.onMicrophoneRecordSample(data);
                    }
                });
            }
        }

        // Runs only after stop clears the flag, so the AudioRecord is released on the same thread
        // that read from it.
        if (mAudioRecord != null) {
            mAudioRecord.stop();
            mAudioRecord.release();
            mAudioRecord = null;
        }

        Log.d(TAG, "AudioRecorder finished");
    }

    public void stop() {
        mIsRecording = false;
    }

    /**
     * 获取音频缓冲区大小
     */
    private int getAudioBufferSize(int channelConfig, int audioFormat) {
        // For example, mono 16-bit gives 1024 * 2 = 2048 bytes, and stereo 16-bit gives 2048 * 2 =
        // 4096.
        int bufferSize = 1024;
        if (channelConfig == AudioFormat.CHANNEL_IN_STEREO) {
            bufferSize = 2048;
        }
        if (audioFormat == AudioFormat.ENCODING_PCM_16BIT) {
            bufferSize *= 2;
        }
        return bufferSize;
    }
}
