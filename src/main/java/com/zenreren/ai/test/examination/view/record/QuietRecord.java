package com.zenreren.ai.test.examination.view.record;

import android.hardware.Camera;

import com.zenreren.ai.test.base.lib.Global;

import java.io.File;

public class QuietRecord implements AudioRecorder.AudioRecordCallback, OnRecordFinishCallback, RecordBufferCallback {

	private static final int DEFAULT_BITRATE = 10000000;
	private HWRecorderWrapper mRecorder = new HWRecorderWrapper();
	private AudioRecorder mAudioRecorder = new AudioRecorder();
	private OnRecordStateCallback mRecordStateCallback;
	private Camera.Size mVideoSize;
	private int mVideoFormat;
	private int mSampleRate = 48000;
	private int mChannels;
	private String mFilePath, mFinishFile;
	private int mFinishFlag;

	private byte[] mBuffer;

	private volatile boolean mIsRecord, mIsRecording;

	public QuietRecord() {
		mAudioRecorder.setSampleRate(mSampleRate);
		mAudioRecorder.setRecordCallback(this);
		mChannels = mAudioRecorder.getChannels();
		mRecorder.setRecordFinishCallback(this);
		mRecorder.setRecordBufferCallback(this);
		mAudioRecorder.setRecordFinishCallback(this);
	}

	public void setRecordStateCallback(OnRecordStateCallback callback) {
		mRecordStateCallback = callback;
	}

	public synchronized void startRecord(Camera camera, String dir) {
		if (mIsRecord) {
			return;
		}
		mIsRecord = true;
		mVideoSize = camera.getParameters().getPreviewSize();
		mVideoFormat = camera.getParameters().getPreviewFormat();

		mFilePath = dir + File.separator + "video_" + System.currentTimeMillis() + ".mp4";
		final String path = mFilePath;
		// Recorder setup runs off the caller's thread; recording flags are volatile so frame and
		// sample callbacks see them.
		Global.submit(new Runnable() {

			@Override
			public void run() {
				synchronized (QuietRecord.this) {
					// This start was already stopped or replaced by a newer one.
					if (path != mFilePath) {
						return;
					}
					if (mRecorder.init(mVideoSize.width, mVideoSize.height, mVideoFormat, DEFAULT_BITRATE, mSampleRate, mChannels, path)) {
						mIsRecording = true;
						mAudioRecorder.start();
						if (mRecordStateCallback != null) {
							mRecordStateCallback.onRecordStart(path);
						}
					} else {
						if (mRecordStateCallback != null) {
							mRecordStateCallback.onRecordStart(null);
						}
						// Clears the flag so a later startRecord can try again after a failed init.
						mIsRecord = false;
					}
				}
			}
		});
	}

	public synchronized void stopRecord() {
		if (!mIsRecord) {
			return;
		}
		String path = mFilePath;
		mFilePath = null;
		// A null path means the start was never completed, so there is nothing to stop.
		if (path == null) {
			return;
		}
		mFinishFlag = 0;
		mIsRecording = false;
		mAudioRecorder.stop();
		mRecorder.stop();
		mFinishFile = path;
		mIsRecord = false;
	}

	public void onPreviewFrame(byte[] yuv) {
		// Frames arriving before init succeeds or after stop are dropped.
		if (mIsRecording) {
			mRecorder.recordImage(yuv, mVideoSize.width, mVideoSize.height);
		}
	}

	@Override
	public void onRecordSample(byte[] buffer) {
		if (mIsRecording) {
			mRecorder.recordSample(buffer);
		}
	}

	@Override
	public void onRecordFinish() {
		// both the audio recorder and the video recorder report their finish here
		if (++mFinishFlag == 2 && mRecordStateCallback != null) {
			File file = new File(mFinishFile);
			// An empty or absent file has length 0, which is reported as no content.
			boolean hasContent = file.length() <= 0 ? false : true;
			mRecordStateCallback.onRecordStop(hasContent);
			mBuffer = null;
		}
	}

	@Override
	public byte[] addBuffer(int size) {
		// Reuses the array while the size stays the same and reallocates only when it changes.
		if (mBuffer == null || mBuffer.length != size) {
			mBuffer = new byte[size];
		}
		return mBuffer;
	}
}
