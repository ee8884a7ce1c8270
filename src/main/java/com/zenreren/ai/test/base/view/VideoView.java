/*
 * Plays a video from the app's assets on the surface of a TextureView. The Surface is created when
 * the texture becomes available, and only then does the listener's onTextureAvailable fire.
 * playAssets must be called after that callback, because earlier calls return without doing
 * anything. playAssets builds a fresh MediaPlayer and prepares it asynchronously, and onPrepared
 * then starts playback and reports the duration. start and pause act only once mIsPrepared is set.
 * Destroying the texture releases both the player and the surface, so playing again needs a new
 * surface and a new playAssets call.
 */
package com.zenreren.ai.test.base.view;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.view.Surface;
import android.view.TextureView;

import java.io.IOException;

/**
 * 基于TextureView的视频播放控件。画布可用时回调onTextureAvailable，由调用者决定播放哪个视频；
 * 视频准备好后自动开始播放，并回调onPrepared。
 */
public class VideoView extends TextureView implements TextureView.SurfaceTextureListener,
        MediaPlayer.OnPreparedListener {

    /**
     * Current player. It is replaced on every playAssets call and is null after a release.
     */
    private MediaPlayer mMediaPlayer;
    private Surface mSurface;
    /**
     * Set only in onPrepared and cleared in releasePlayer, so start and pause never touch a player
     * that is still preparing.
     */
    private boolean mIsPrepared;

    private OnStateUpdateListener mListener;

    public VideoView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setSurfaceTextureListener(this);
    }

    public void setListener(OnStateUpdateListener listener) {
        mListener = listener;
    }

    /**
     * 播放assets目录下的视频文件，需在画布可用后调用
     *
     * @param name    assets中的文件名
     * @param context 用于读取assets
     */
    public void playAssets(String name, Context context) {
        if (mSurface == null) {
            return;
        }
        // Any previous player is released first, so only one player ever draws to the surface.
        releasePlayer();
        AssetFileDescriptor afd = null;
        try {
            // An IOException here, for example from a missing asset, goes to the catch block,
            // which releases the half-built player.
            afd = context.getAssets().openFd(name);
            mMediaPlayer = new MediaPlayer();
            // The offset and length select the asset's bytes inside the file that the descriptor
            // points into.
            mMediaPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
            mMediaPlayer.setSurface(mSurface);
            mMediaPlayer.setOnPreparedListener(this);
            // Preparation is asynchronous. Playback begins in onPrepared, not here.
            mMediaPlayer.prepareAsync();
        } catch (IOException | RuntimeException e) {
            e.printStackTrace();
            releasePlayer();
        } finally {
            // The descriptor is closed whether setup succeeded or failed.
            if (afd != null) {
                try {
                    afd.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        mIsPrepared = true;
        mp.start();
        if (mListener != null) {
            mListener.onPrepared(mp.getDuration());
        }
    }

    /**
     * 继续播放，视频未准备好时不处理（准备好后会自动播放）
     */
    public void start() {
        if (mMediaPlayer != null && mIsPrepared && !mMediaPlayer.isPlaying()) {
            mMediaPlayer.start();
        }
    }

    public void pause() {
        if (mMediaPlayer != null && mIsPrepared && mMediaPlayer.isPlaying()) {
            mMediaPlayer.pause();
        }
    }

    /**
     * 释放播放器和画布，可重复调用
     */
    public void release() {
        releasePlayer();
        if (mSurface != null) {
            mSurface.release();
            mSurface = null;
        }
    }

    private void releasePlayer() {
        mIsPrepared = false;
        if (mMediaPlayer != null) {
            // The callback is detached before release, so this player can no longer reach
            // onPrepared.
            mMediaPlayer.setOnPreparedListener(null);
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        // Wraps the texture so MediaPlayer can render into it. The listener is told only after
        // mSurface exists, which lets it call playAssets right away.
        mSurface = new Surface(surface);
        if (mListener != null) {
            mListener.onTextureAvailable();
        }
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        // 画布销毁后播放器已无处输出，一并释放
        release();
        // Returning true lets the TextureView release the SurfaceTexture itself, since nothing
        // here draws to it any more.
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
    }

    public interface OnStateUpdateListener {

        /**
         * 画布可用，可以开始播放
         */
        void onTextureAvailable();

        /**
         * 视频已准备好并开始播放
         *
         * @param duration 视频时长（毫秒）
         */
        void onPrepared(int duration);
    }
}
