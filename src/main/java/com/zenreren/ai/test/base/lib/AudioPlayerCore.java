/*
 * Wraps one lazily created MediaPlayer for playback from a URL or a packaged asset. Each play call
 * resets the player, sets the new source and prepares asynchronously. onPrepared then starts
 * playback by itself and reports the duration, while buffering, completion and error events are
 * forwarded to the one optional OnStateUpdateListener. release frees the player and nulls it, so
 * the next play call builds a fresh one.
 */
package com.zenreren.ai.test.base.lib;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;

/**
 * 音频播放器
 */
public class AudioPlayerCore implements MediaPlayer.OnPreparedListener,
    MediaPlayer.OnBufferingUpdateListener, MediaPlayer.OnCompletionListener,
    MediaPlayer.OnErrorListener {
    private MediaPlayer mMediaPlayer;
    private OnStateUpdateListener mListener;

    /**
     * Registers this object for all four player events; it is called only when mMediaPlayer is
     * null.
     */
    private void init() {
        mMediaPlayer = new MediaPlayer();
        mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        mMediaPlayer.setOnPreparedListener(this);
        mMediaPlayer.setOnBufferingUpdateListener(this);
        mMediaPlayer.setOnCompletionListener(this);
        mMediaPlayer.setOnErrorListener(this);
    }

    public void playUrl(String url) {
        if (mMediaPlayer == null) {
            init();
        }
        try {
            // reset returns the player to the idle state, which setDataSource requires when a
            // previous source was loaded.
            mMediaPlayer.reset();
            mMediaPlayer.setDataSource(url);
            mMediaPlayer.prepareAsync();
        } catch (Exception e) {
            if (mListener != null) {
                mListener.onError();
            }
            e.printStackTrace();
        }
    }

    public void playAssets(String name, Context context) {
        if (mMediaPlayer == null) {
            init();
        }
        try {
            mMediaPlayer.reset();
            // Exceptions here, including a missing asset, are reported to the listener as onError
            // rather than thrown.
            AssetFileDescriptor descriptor = context.getAssets().openFd(name);
            // The start offset and length restrict playback to the asset's slice of the file
            // behind the descriptor.
            mMediaPlayer.setDataSource(descriptor.getFileDescriptor(),
                descriptor.getStartOffset(), descriptor.getLength());
            mMediaPlayer.prepareAsync();
        } catch (Exception e) {
            if (mListener != null) {
                mListener.onError();
            }
            e.printStackTrace();
        }
    }

    public boolean isPlaying() {
        if (mMediaPlayer != null) {
            try {
                // isPlaying can throw IllegalStateException when the player is in an invalid
                // state; that case is treated as not playing.
                return mMediaPlayer.isPlaying();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    public void seekTo(int progress, int scroll) {
        if (mMediaPlayer != null) {
            int duration = mMediaPlayer.getDuration();
            // Maps progress out of scroll onto the duration. For example, duration 200000 ms,
            // progress 30 and scroll 100 give 60000 ms. Float math avoids int overflow in duration
            // times progress, and any result above duration is clamped.
            int to = (int)(1.0f * duration * progress / scroll);
            to = to <= duration ? to : duration;
            mMediaPlayer.seekTo(to);
        }
    }

    public void start() {
        if (mMediaPlayer != null) {
            mMediaPlayer.start();
        }
    }

    public void pause() {
        if (mMediaPlayer != null) {
            mMediaPlayer.pause();
        }
    }

    public void release() {
        if (mMediaPlayer != null) {
            mMediaPlayer.release();
            // Nulling the field lets the next play call build a new player, and onRelease fires
            // only when a player actually existed.
            mMediaPlayer = null;
            if (mListener != null) {
                mListener.onRelease();
            }
        }
    }

    public MediaPlayer getMediaPlayer() {
        return mMediaPlayer;
    }

    @Override
    public void onPrepared(MediaPlayer mediaPlayer) {
        // Playback starts as soon as preparation finishes, so callers need not call start after a
        // play call; start and pause serve later resuming and pausing.
        mediaPlayer.start();
        if (mListener != null) {
            mListener.onPrepared(mediaPlayer.getDuration());
        }
    }

    @Override
    public void onBufferingUpdate(MediaPlayer mediaPlayer, int percent) {
        if (mListener != null) {
            mListener.onBufferingUpdate(percent);
        }
    }

    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        if (mListener != null) {
            mListener.onCompletion();
        }
    }

    @Override
    public boolean onError(MediaPlayer mediaPlayer, int i, int i1) {
        if (mListener != null) {
            mListener.onError();
        }
        // Returning true marks the error as handled, so MediaPlayer does not also invoke
        // onCompletion.
        return true;
    }

    public void setListener(OnStateUpdateListener listener) {
        mListener = listener;
    }

    public OnStateUpdateListener getListener() {
        return mListener;
    }

    /**
     * 状态改变回调.
     */
    public interface OnStateUpdateListener {
        void onRelease();

        void onError();

        void onCompletion();

        void onPrepared(int duration);

        void onBufferingUpdate(int percent);
    }

    /**
     * 状态改变回调适配器.
     */
    public abstract static class OnStateUpdateAdapter implements OnStateUpdateListener {
        @Override
        public void onRelease() {

        }

        @Override
        public void onError() {

        }

        @Override
        public void onCompletion() {

        }

        @Override
        public void onPrepared(int duration) {

        }

        @Override
        public void onBufferingUpdate(int percent) {

        }
    }
}
