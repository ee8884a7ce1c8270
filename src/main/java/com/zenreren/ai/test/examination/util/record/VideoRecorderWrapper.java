/*
 * Records camera preview frames and 16-bit PCM audio into one MP4, using two MediaCodec encoders
 * that feed a MediaMuxer. init must succeed before recordImage and recordSample do anything. Each
 * record call queues one input buffer and drains whatever output is ready, and the muxer starts
 * only after both encoders report their output formats. stop clears mIsRecording at once; a
 * background task then sends end-of-stream, drains both encoders, releases everything and calls
 * onVideoRecordFinish. All these methods are synchronized, so frames, samples and the final flush
 * never touch the encoders at once.
 */
package com.zenreren.ai.test.examination.util.record;

import android.graphics.ImageFormat;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.util.Log;

import com.zenreren.ai.test.base.lib.Global;

import java.nio.ByteBuffer;

/**
 * 硬编码录制：预览帧（NV21）编码为 H.264，PCM 编码为 AAC，写入 MP4；停止后回调 onVideoRecordFinish
 */
public class VideoRecorderWrapper {

    private static final String TAG = VideoRecorderWrapper.class.getName();

    private static final String VIDEO_MIME = MediaFormat.MIMETYPE_VIDEO_AVC;
    private static final String AUDIO_MIME = MediaFormat.MIMETYPE_AUDIO_AAC;
    private static final int FRAME_RATE = 15;
    private static final int I_FRAME_INTERVAL = 2;
    private static final int AUDIO_BIT_RATE = 64000;
    /**
     * Wait used for every dequeue call: 10 ms, in microseconds.
     */
    private static final long TIMEOUT_US = 10000L;

    private VideoRecordCallback mCallback;

    private MediaCodec mVideoCodec;
    private MediaCodec mAudioCodec;
    private MediaMuxer mMuxer;
    /**
     * -1 means the encoder has not reported its output format yet; the muxer cannot start until
     * both tracks are set.
     */
    private int mVideoTrack = -1;
    private int mAudioTrack = -1;
    private boolean mMuxerStarted;

    private int mFormat;
    private int mSampleRate;
    private int mChannels;
    private long mStartNanos;
    /**
     * Total PCM bytes queued so far; this is the audio clock from which timestamps are derived.
     */
    private long mAudioBytes;

    private volatile boolean mIsRecording;

    public VideoRecorderWrapper(VideoRecordCallback callback) {
        mCallback = callback;
    }

    /**
     * 准备编码器和封装器
     *
     * @param format 预览帧格式（NV21 或 YV12）
     */
    public synchronized boolean init(int width, int height, int format, int bitRate,
                                     int sampleRate, int channels, String file) {
        try {
            MediaFormat videoFormat = MediaFormat.createVideoFormat(VIDEO_MIME, width, height);
            videoFormat.setInteger(MediaFormat.KEY_COLOR_FORMAT,
                    MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar);
            videoFormat.setInteger(MediaFormat.KEY_BIT_RATE, bitRate);
            videoFormat.setInteger(MediaFormat.KEY_FRAME_RATE, FRAME_RATE);
            videoFormat.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, I_FRAME_INTERVAL);
            mVideoCodec = MediaCodec.createEncoderByType(VIDEO_MIME);
            mVideoCodec.configure(videoFormat, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);

            MediaFormat audioFormat = MediaFormat.createAudioFormat(AUDIO_MIME, sampleRate, channels);
            audioFormat.setInteger(MediaFormat.KEY_AAC_PROFILE, MediaCodecInfo.CodecProfileLevel.AACObjectLC);
            audioFormat.setInteger(MediaFormat.KEY_BIT_RATE, AUDIO_BIT_RATE);
            audioFormat.setInteger(MediaFormat.KEY_MAX_INPUT_SIZE, 16 * 1024);
            mAudioCodec = MediaCodec.createEncoderByType(AUDIO_MIME);
            mAudioCodec.configure(audioFormat, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);

            mMuxer = new MediaMuxer(file, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
            // 前置摄像头竖屏
            mMuxer.setOrientationHint(270);

            mVideoCodec.start();
            mAudioCodec.start();
        } catch (Exception e) {
            Log.e(TAG, "init recorder fail: " + e);
            // Any failure frees what was already created and leaves mIsRecording false, so the
            // record calls stay no-ops.
            release();
            return false;
        }
        mFormat = format;
        mSampleRate = sampleRate;
        mChannels = channels;
        mVideoTrack = -1;
        mAudioTrack = -1;
        mMuxerStarted = false;
        mAudioBytes = 0;
        // Video timestamps are measured from here, after both encoders have started.
        mStartNanos = System.nanoTime();
        mIsRecording = true;
        return true;
    }

    /**
     * 一帧预览图像
     */
    public synchronized void recordImage(byte[] data, int width, int height) {
        if (!mIsRecording) {
            return;
        }
        // The destination array comes from the callback, sized like the incoming frame.
        byte[] yuv = mCallback.addYuvBuffer(data.length);
        toYuv420SemiPlanar(data, yuv, width, height);
        // Video time is wall-clock time since init, in microseconds.
        long ptsUs = (System.nanoTime() - mStartNanos) / 1000L;
        try {
            queue(mVideoCodec, yuv, ptsUs, false);
            // Non-flushing drain: it returns on the first empty poll, so capture is not held up.
            drain(mVideoCodec, true, false);
        } catch (Exception e) {
            Log.e(TAG, "encode video fail: " + e);
        }
    }

    /**
     * 一段 16 位 PCM 录音
     */
    public synchronized void recordSample(byte[] data) {
        if (!mIsRecording) {
            return;
        }
        // Time comes from bytes already queued: bytes / (2 × channels × rate) seconds, e.g. mono
        // 44100 Hz after 88200 bytes gives 1,000,000 us. Channels and sample rate from init are
        // divisors here, so both must be non-zero.
        long ptsUs = mAudioBytes * 1000000L / (2L * mChannels * mSampleRate);
        mAudioBytes += data.length;
        try {
            queue(mAudioCodec, data, ptsUs, false);
            drain(mAudioCodec, false, false);
        } catch (Exception e) {
            Log.e(TAG, "encode audio fail: " + e);
        }
    }

    /**
     * 停止录制：后台写完文件后回调
     */
    public synchronized void stop() {
        if (!mIsRecording) {
            return;
        }
        // Cleared before the background flush so any later frame or sample returns at once.
        mIsRecording = false;
        Global.submit(new Runnable() {
            @Override
            public void run() {
                finish();
                mCallback.onVideoRecordFinish();
            }
        });
    }

    private synchronized void finish() {
        long ptsUs = (System.nanoTime() - mStartNanos) / 1000L;
        try {
            queue(mVideoCodec, new byte[0], ptsUs, true);
            drain(mVideoCodec, true, true);
            // The audio end time continues the byte-based clock, not wall-clock time.
            queue(mAudioCodec, new byte[0], mAudioBytes * 1000000L / (2L * mChannels * mSampleRate), true);
            drain(mAudioCodec, false, true);
        } catch (Exception e) {
            Log.e(TAG, "finish recorder fail: " + e);
        }
        release();
    }

    private void queue(MediaCodec codec, byte[] data, long ptsUs, boolean end) {
        // If no input buffer frees up within the timeout, the data is dropped.
        int index = codec.dequeueInputBuffer(TIMEOUT_US);
        if (index < 0) {
            return;
        }
        ByteBuffer buffer = codec.getInputBuffer(index);
        buffer.clear();
        // Data longer than the input buffer is cut to fit.
        int length = Math.min(data.length, buffer.remaining());
        buffer.put(data, 0, length);
        codec.queueInputBuffer(index, 0, length, ptsUs,
                end ? MediaCodec.BUFFER_FLAG_END_OF_STREAM : 0);
    }

    private void drain(MediaCodec codec, boolean isVideo, boolean untilEnd) {
        MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
        int tries = 0;
        while (true) {
            int index = codec.dequeueOutputBuffer(info, TIMEOUT_US);
            if (index == MediaCodec.INFO_TRY_AGAIN_LATER) {
                // While flushing, up to 50 empty polls (about half a second at 10 ms each) are
                // tolerated before giving up on end-of-stream; otherwise the first empty poll
                // returns.
                if (!untilEnd || ++tries > 50) {
                    return;
                }
            } else if (index == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                if (isVideo) {
                    mVideoTrack = mMuxer.addTrack(codec.getOutputFormat());
                } else {
                    mAudioTrack = mMuxer.addTrack(codec.getOutputFormat());
                }
                // MediaMuxer needs every track added before start, so it starts only once both
                // tracks exist.
                if (mVideoTrack >= 0 && mAudioTrack >= 0 && !mMuxerStarted) {
                    mMuxer.start();
                    mMuxerStarted = true;
                }
            } else if (index >= 0) {
                ByteBuffer buffer = codec.getOutputBuffer(index);
                // Codec-config buffers are never written as samples; MediaMuxer takes that data
                // from the format passed to addTrack.
                boolean isConfig = (info.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0;
                // 两路都加入封装器之前的数据丢弃
                if (!isConfig && mMuxerStarted && info.size > 0 && buffer != null) {
                    buffer.position(info.offset);
                    buffer.limit(info.offset + info.size);
                    mMuxer.writeSampleData(isVideo ? mVideoTrack : mAudioTrack, buffer, info);
                }
                codec.releaseOutputBuffer(index, false);
                // An end-of-stream buffer ends draining even when not flushing.
                if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                    return;
                }
            }
        }
    }

    /**
     * NV21（VU 交错）或 YV12（V 平面在前）转为 NV12（UV 交错）
     */
    private void toYuv420SemiPlanar(byte[] src, byte[] dst, int width, int height) {
        int frameSize = width * height;
        // Frames shorter than 1.5 × width × height are copied raw, as far as both arrays allow,
        // without conversion; for 640×480 the threshold is 460800 bytes.
        if (src.length < frameSize * 3 / 2 || dst.length < frameSize * 3 / 2) {
            System.arraycopy(src, 0, dst, 0, Math.min(src.length, dst.length));
            return;
        }
        // The Y plane is copied unchanged; only the chroma part is rearranged.
        System.arraycopy(src, 0, dst, 0, frameSize);
        int quarter = frameSize / 4;
        if (mFormat == ImageFormat.YV12) {
            for (int i = 0; i < quarter; i++) {
                // YV12 holds a V plane then a U plane, each a quarter frame; each output pair
                // takes U from the second plane, then V from the first.
                dst[frameSize + i * 2] = src[frameSize + quarter + i];
                dst[frameSize + i * 2 + 1] = src[frameSize + i];
            }
        } else {
            for (int i = 0; i < quarter; i++) {
                // NV21 stores V,U pairs, and each pair is swapped into U,V order.
                dst[frameSize + i * 2] = src[frameSize + i * 2 + 1];
                dst[frameSize + i * 2 + 1] = src[frameSize + i * 2];
            }
        }
    }

    private void release() {
        if (mVideoCodec != null) {
            try {
                // stop can throw for a codec that never started, such as after an early init
                // failure, so the error is ignored and release still runs.
                mVideoCodec.stop();
            } catch (Exception ignored) {
            }
            mVideoCodec.release();
            mVideoCodec = null;
        }
        if (mAudioCodec != null) {
            try {
                mAudioCodec.stop();
            } catch (Exception ignored) {
            }
            mAudioCodec.release();
            mAudioCodec = null;
        }
        if (mMuxer != null) {
            try {
                // The muxer is stopped only if it started, because stopping an unstarted
                // MediaMuxer throws.
                if (mMuxerStarted) {
                    mMuxer.stop();
                }
            } catch (Exception e) {
                Log.e(TAG, "stop muxer fail: " + e);
            }
            mMuxer.release();
            mMuxer = null;
        }
        mMuxerStarted = false;
    }
}
