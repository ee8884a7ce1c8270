/*
 * Receives each chunk of raw PCM bytes that MicrophoneRecorder reads, delivered on the UI thread.
 */
package com.zenreren.ai.test.examination.util.record;

/**
 * 录音数据回调接口
 */
public interface MicrophoneRecorderCallback {

    void onMicrophoneRecordSample(byte[] samples);
}
