/*
 * Records an MP4 with sound: camera preview frames and microphone samples both go into
 * VideoRecorderWrapper, and when it finishes, the raw file is compressed into a result file.
 * startRecord captures the preview size and format, builds both paths, and sets up the writer on a
 * background thread before it starts the microphone. stopRecord stops both sources, or postpones
 * the stop until setup ends. Three volatile flags are shared between the UI and worker threads and
 * are changed under the instance lock. OnRecordStateCallback gets the result path at the start
 * (null on failure) and a success flag at the end.
 */
package com.zenreren.ai.test.examination.util.record;

import android.hardware.Camera;
import android.util.Log;

import com.zenreren.ai.test.base.lib.FileManager;
import com.zenreren.ai.test.base.lib.Global;
import com.zenreren.ai.test.examination.util.record.compressor.VideoCompress;

import java.io.File;

/**
 * 音视频录制（MP4格式）
 */
public class ElegantRecord implements MicrophoneRecorderCallback, VideoRecordCallback {

    private static final String TAG = ElegantRecord.class.getName();
    /**
     * Passed to the writer's init as the video bit rate, here 10,000,000.
     */
    private final static int BIT_RATE = 10000000;

    /**
     * 录音管理类
     */
    private MicrophoneRecorder mMicrophoneRecorder;

    private VideoRecorderWrapper mVideoRecorder;

    /**
     * True from startRecord until the writer finishes or setup fails; it makes repeated
     * startRecord calls return at once.
     */
    private volatile boolean mIsStartRecord;

    /**
     * True only once the writer is set up and the microphone has started; frames and samples are
     * dropped while it is false.
     */
    private volatile boolean mIsRecording;

    /**
     * Set when stopRecord arrives during setup; the worker honours it right after recording
     * begins.
     */
    private volatile boolean mStopRequested;

    private Camera.Size mVideoSize;
    private int mVideoFormat;

    private byte[] mYuvBuffer;

    private int mSampleRate;
    private int mChannels;

    private String mRecordFile;
    private String mResultFile;

    private OnRecordStateCallback mRecordStateCallback;

    public ElegantRecord(OnRecordStateCallback recordStateCallback) {
        mRecordStateCallback = recordStateCallback;
        mMicrophoneRecorder = new MicrophoneRecorder(this);
        mVideoRecorder = new VideoRecorderWrapper(this);
        // Read once, so the audio track the writer sets up matches what the microphone will
        // produce.
        mChannels = mMicrophoneRecorder.getChannels();
        mSampleRate = mMicrophoneRecorder.getSampleRate();
    }

    /**
     * 开始录制
     *
     * @param cacheFolder 缓存文件的文件夹路径
     */
    synchronized public void startRecord(Camera camera, String cacheFolder) {
        if (mIsStartRecord) {
            return;
        }
        mIsStartRecord = true;
        mStopRequested = false;
        mVideoSize = camera.getParameters().getPreviewSize();
        mVideoFormat = camera.getParameters().getPreviewFormat();
        mRecordFile = cacheFolder + File.separator + "video_" + System.currentTimeMillis() + ".mp4";
        // The result path is reported in onRecordStart, but the file exists only after compression
        // finishes.
        mResultFile = cacheFolder + File.separator + "video_" + System.currentTimeMillis() + "_result.mp4";
        Global.submit(new Runnable() {
            @Override
            public void run() {
                if (mVideoRecorder.init(mVideoSize.width, mVideoSize.height, mVideoFormat,
                        BIT_RATE, mSampleRate, mChannels, mRecordFile)) {
                    Log.e(TAG, "video record start, the file is " + mRecordFile);
                    Global.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (mRecordStateCallback != null) {
                                mRecordStateCallback.onRecordStart(mResultFile);
                            }
                        }
                    });
                    // The lock keeps a concurrent stopRecord either before this block, where it
                    // sets mStopRequested, or after it, where it sees mIsRecording and stops
                    // directly.
                    synchronized (ElegantRecord.this) {
                        mIsRecording = true;
                        mMicrophoneRecorder.start();
                        if (mStopRequested) {
                            stopRecord();
                        }
                    }
                } else {
                    Global.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (mRecordStateCallback != null) {
                                mRecordStateCallback.onRecordStart(null);
                            }
                        }
                    });
                    // Cleared so that a later startRecord can try again.
                    mIsStartRecord = false;
                }
            }
        });
    }

    synchronized public void stopRecord() {
        if (!mIsStartRecord) {
            return;
        }
        // Setup is still running, so the stop is only recorded and is carried out by the worker.
        if (!mIsRecording) {
            mStopRequested = true;
            return;
        }
        mStopRequested = false;
        mIsRecording = false;
        // The microphone stops before the writer, so no new samples arrive while it is being
        // finalised.
        mMicrophoneRecorder.stop();
        mVideoRecorder.stop();
    }

    @Override
    public void onMicrophoneRecordSample(byte[] data) {
        if (mIsRecording) {
            mVideoRecorder.recordSample(data);
        }
    }

    /**
     * Uses the preview size captured in startRecord, so the frames must keep that size during the
     * recording.
     */
    public void onPreviewFrame(byte[] data) {
        if (mIsRecording) {
            mVideoRecorder.recordImage(data, mVideoSize.width, mVideoSize.height);
        }
    }

    @Override
    public byte[] addYuvBuffer(int length) {
        // Allocates only when the length changes, so the same array is returned frame after frame;
        // its contents last only until the next call.
        if (mYuvBuffer == null || mYuvBuffer.length != length) {
            mYuvBuffer = new byte[length];
        }
        return mYuvBuffer;
    }

    @Override
    public void onVideoRecordFinish() {
        // Copies the paths before clearing the fields, because the compression listener runs later
        // and a new recording may reset them.
        final String recordFile = mRecordFile;
        final String resultFile = mResultFile;
        mRecordFile = null;
        mResultFile = null;
        mYuvBuffer = null;
        mIsStartRecord = false;
        final long fileSize = new File(recordFile).length();
        Log.e(TAG, "video record finish, the file size is " + fileSize);
        // An empty file means nothing was written, so it is deleted and failure is reported
        // without compressing.
        if (fileSize == 0) {
            FileManager.deleteFile(new File(recordFile));
            Global.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mRecordStateCallback != null) {
                        mRecordStateCallback.onRecordStop(false);
                    }
                }
            });
            return;
        }
        // On success, the raw file is deleted and the call counts as a success if the result is
        // non-empty; on failure, the raw file is renamed to the result path, and the result of the
        // rename is reported.
        VideoCompress.compressVideoLow(recordFile, resultFile, new VideoCompress.CompressListener() {
            @Override
            public void onStart() {
            }
            @Override
            public void onSuccess() {
                FileManager.deleteFile(new File(recordFile));
                if (mRecordStateCallback != null) {
                    mRecordStateCallback.onRecordStop(new File(resultFile).length() > 0);
                }
            }
            @Override
            public void onFail() {
                if (mRecordStateCallback != null) {
                    mRecordStateCallback.onRecordStop(new File(recordFile).renameTo(new File(resultFile)));
                }
            }
            @Override
            public void onProgress(float percent) {
            }
        });
    }

}
