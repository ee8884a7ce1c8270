/*
 * Copies every track of one MP4 into a new MP4, reading samples with MediaExtractor and writing
 * them unchanged through MediaMuxer. compressVideoLow posts onStart to the UI thread, runs remux
 * as a task through Global.submit, and posts onSuccess or onFail from its boolean result. Progress
 * is posted to the UI thread the same way, once per sample.
 */
package com.zenreren.ai.test.examination.util.record.compressor;

import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.util.Log;

import com.zenreren.ai.test.base.lib.Global;

import java.nio.ByteBuffer;

/**
 * 录像整理：把录制的 MP4 的音视频轨按原码流重新封装到目标文件（不重新编码，码率由录制时决定），
 * 回调在主线程
 */
public class VideoCompress {

    private static final String TAG = VideoCompress.class.getName();

    /**
     * Read buffer holding one sample at a time, 1 MiB.
     */
    private static final int BUFFER_SIZE = 1024 * 1024;

    public static void compressVideoLow(final String srcPath, final String destPath,
                                        final CompressListener listener) {
        post(new Runnable() {
            @Override
            public void run() {
                listener.onStart();
            }
        });
        Global.submit(new Runnable() {
            @Override
            public void run() {
                final boolean ok = remux(srcPath, destPath, listener);
                post(new Runnable() {
                    @Override
                    public void run() {
                        if (ok) {
                            listener.onSuccess();
                        } else {
                            listener.onFail();
                        }
                    }
                });
            }
        });
    }

    private static boolean remux(String srcPath, String destPath, final CompressListener listener) {
        MediaExtractor extractor = new MediaExtractor();
        MediaMuxer muxer = null;
        boolean started = false;
        try {
            extractor.setDataSource(srcPath);
            int trackCount = extractor.getTrackCount();
            if (trackCount == 0) {
                // A file with no tracks fails before any output file is created.
                return false;
            }
            muxer = new MediaMuxer(destPath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
            // Maps each extractor track index to the muxer's track index, used when its samples
            // are written.
            int[] tracks = new int[trackCount];
            long duration = 0;
            for (int i = 0; i < trackCount; i++) {
                MediaFormat format = extractor.getTrackFormat(i);
                extractor.selectTrack(i);
                tracks[i] = muxer.addTrack(format);
                if (format.containsKey(MediaFormat.KEY_DURATION)) {
                    // Progress is measured against the longest track duration; if no track reports
                    // one, duration stays 0 and no progress is posted.
                    duration = Math.max(duration, format.getLong(MediaFormat.KEY_DURATION));
                }
            }
            muxer.start();
            started = true;
            ByteBuffer buffer = ByteBuffer.allocate(BUFFER_SIZE);
            MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
            while (true) {
                int size = extractor.readSampleData(buffer, 0);
                if (size < 0) {
                    break;
                }
                info.offset = 0;
                info.size = size;
                info.presentationTimeUs = extractor.getSampleTime();
                // Only the sync-sample flag is carried over, mapped to the key-frame flag the
                // muxer expects.
                info.flags = (extractor.getSampleFlags() & MediaExtractor.SAMPLE_FLAG_SYNC) != 0
                        ? MediaCodec.BUFFER_FLAG_KEY_FRAME : 0;
                muxer.writeSampleData(tracks[extractor.getSampleTrackIndex()], buffer, info);
                if (duration > 0) {
                    // The percentage comes from the sample timestamp, capped at 100: a sample at
                    // 2.5 s of a 10 s file gives 25.
                    final float percent = Math.min(100f, info.presentationTimeUs * 100f / duration);
                    post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onProgress(percent);
                        }
                    });
                }
                extractor.advance();
            }
            return true;
        } catch (Exception e) {
            Log.e(TAG, "compress video fail: " + e);
            return false;
        } finally {
            extractor.release();
            if (muxer != null) {
                try {
                    // stop runs only after a successful start; release always runs, and errors
                    // here are only logged, so the earlier result stands.
                    if (started) {
                        muxer.stop();
                    }
                    muxer.release();
                } catch (Exception e) {
                    Log.e(TAG, "release muxer fail: " + e);
                }
            }
        }
    }

    private static void post(Runnable runnable) {
        Global.runOnUiThread(runnable);
    }

    public interface CompressListener {
        void onStart();

        void onSuccess();

        void onFail();

        void onProgress(float percent);
    }
}
