/*
 * Shows the front camera's preview in a TextureView clipped to a rounded square, and takes photos
 * and video from that preview. Opening is driven by startPreview and the surface-texture
 * callbacks: once startPreview has run, a texture that becomes available opens the camera on a
 * background task. That task configures parameters, attaches the texture and starts the preview.
 * One buffered preview callback carries every frame: it serves a pending photo request held in
 * mPath and feeds the quiet recorder. MediaRecorder recording unlocks the camera, and release()
 * relocks it and reinstalls that callback.
 */
package com.zenreren.ai.test.examination.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.graphics.Outline;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.graphics.YuvImage;
import android.hardware.Camera;
import android.media.MediaRecorder;
import android.os.Build;
import android.util.AttributeSet;
import android.view.TextureView;
import android.view.View;
import android.view.ViewOutlineProvider;
import android.widget.FrameLayout;

import com.zenreren.ai.test.base.lib.Global;
import com.zenreren.ai.test.base.lib.ScreenSizeUtil;
import com.zenreren.ai.test.examination.util.record.ElegantRecord;
import com.zenreren.ai.test.examination.util.record.OnRecordStateCallback;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class RoundCamera extends TextureView implements TextureView.SurfaceTextureListener {

    /**
     * Frame-fed recorder driven from onPreviewFrame; created once in startRecordQuiet with
     * whatever record callback is set at that moment, so a later setRecordStateCallback does not
     * reach it.
     */
    private ElegantRecord mQuietRecord;
    private OnRecordStateCallback mRecordStateCallback;

    private float mRadius;
    private Camera mCamera;
    /**
     * Volatile because the texture callbacks write it on the UI thread while the background open
     * task reads it.
     */
    private volatile boolean mTextureAvailable;
    /**
     * Stays false until the first startPreview call; before that, a newly available texture does
     * not open the camera.
     */
    private boolean mCanOpenAutomatic;
    /**
     * Set on detach and never cleared, so openCamera does nothing afterwards.
     */
    private boolean mIsDestroy;

    private OnTakePictureListener mTakePictureListener;
    /**
     * Directory for a pending photo; the next preview frame consumes it and resets it to null, so
     * one request yields at most one picture.
     */
    private String mPath;
    /**
     * True only between mCamera.startPreview and stopPreview; photo and both recording paths
     * refuse to start without it.
     */
    private boolean mIsPreviewing;

    private MediaRecorder mRecorder;
    private boolean mIsRecording;

    public RoundCamera(Context context) {
        this(context, null);
    }

    public RoundCamera(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RoundCamera(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public RoundCamera(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    /**
     * Read only when the outline provider's getOutline runs.
     */
    public void setRadius(float radius) {
        mRadius = radius;
    }

    private void init() {
        setSurfaceTextureListener(this);
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            setOutlineProvider(new ViewOutlineProvider() {
                @Override
                public void getOutline(View view, Outline outline) {
                    // The outline is a square whose side is the measured width, so any height
                    // beyond the width is clipped away; below API 21 no clipping is installed.
                    int width = view.getMeasuredWidth();
                    Rect rect = new Rect(0, 0, width, width);
                    outline.setRoundRect(rect, mRadius);
                }
            });
            setClipToOutline(true);
        }
        setKeepScreenOn(true);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        mIsDestroy = true;
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        mTextureAvailable = true;
        if (mCanOpenAutomatic) {
            openCamera();
        }
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {

    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        // The recorders are stopped before the camera because release() calls mCamera.lock() and
        // preview(), which only run while mCamera is non-null; returning true lets the TextureView
        // release the SurfaceTexture itself.
        mTextureAvailable = false;
        stopRecord();
        stopRecordQuiet();
        stopCamera();
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {

    }

    public void onResume() {
        // Only for one manufacturer on Android 8.0 and later is the camera reopened here, paired
        // with onStop; other devices rely on the texture callbacks.
        if (Build.MANUFACTURER.equalsIgnoreCase("HUAWEI") && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            openCamera();
        }
    }

    public void onStop() {
        if (Build.MANUFACTURER.equalsIgnoreCase("HUAWEI") && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Here the camera goes first, so the release() inside stopRecord finds mCamera null
            // and skips relocking and reinstalling the frame callback.
            stopCamera();
            stopRecord();
            stopRecordQuiet();
        }
    }

    private void openCamera() {
        // The view is hidden unconditionally; it only fades back in when the open actually
        // proceeds, so a rejected call leaves it invisible.
        setAlpha(0);
        if (mTextureAvailable && !mIsDestroy && mCamera == null) {
            showByAnimate(this);
            Global.submit(new Runnable() {
                @Override
                public void run() {
                    // The checks are repeated under the lock because stopCamera or another open
                    // task may have run between scheduling and execution.
                    synchronized ("ZenrerenTexture") {
                        if (mCamera == null && mTextureAvailable) {
                            try {
                                int cameraNumber = Camera.getNumberOfCameras();
                                Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
                                // Opens the first front-facing camera. With cameras 0 = back and 1
                                // = front, index 0 is skipped and index 1 opened; with only a back
                                // camera, the listener is told at the last index, mCamera stays
                                // null, doStartPreview throws, and the catch below runs.
                                for (int i = 0; i < cameraNumber; i++) {
                                    Camera.getCameraInfo(i, cameraInfo);
                                    if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                                        mCamera = Camera.open(i);
                                        break;
                                    }

                                    if (i == cameraNumber - 1 && mTakePictureListener != null) {
                                        mTakePictureListener.onOpenCameraFail();
                                    }
                                }
                                doStartPreview();
                            } catch (Exception e) {
                                e.printStackTrace();
                                // Schedules another openCamera 1000 ms later, and the listener is
                                // told of the failure on every attempt.
                                Global.postDelay(new Runnable() {
                                    @Override
                                    public void run() {
                                        openCamera();
                                    }
                                }, 1000);
                                if (mTakePictureListener != null) {
                                    mTakePictureListener.onOpenCameraFail();
                                }
                            }
                        }
                    }
                }
            });
        }
    }

    private void doStartPreview() {
        // Parameters are set before the texture is attached and the buffer registered, so
        // preview() reads the final NV21 format and size; rotation 90 turns the sensor image
        // upright for portrait. An IOException from setPreviewTexture skips both preview steps.
        setParameters();
        mCamera.setDisplayOrientation(90);
        try {
            mCamera.setPreviewTexture(getSurfaceTexture());
            preview();
            startPreview();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void preview() {
        // Allocates a single callback buffer from the format's bits per pixel: NV21 is 12 bpp, so
        // 1280x720 gives 1280*720*1.5 = 1382400 bytes. With one buffer, a new frame arrives only
        // after the previous buffer is handed back at the end of the callback.
        Camera.Size size = mCamera.getParameters().getPreviewSize();
        int format = mCamera.getParameters().getPreviewFormat();
        mCamera.addCallbackBuffer(new byte[(int) (size.width * size.height * (ImageFormat.getBitsPerPixel(format) / 8.0))]);
        mCamera.setPreviewCallbackWithBuffer(new Camera.PreviewCallback() {
            @Override
            public void onPreviewFrame(byte[] data, final Camera camera) {
                if (data != null && mPath != null) {
                    // Clearing mPath before scheduling the work keeps later frames from starting a
                    // second capture for the same request.
                    final String path = mPath;
                    mPath = null;
                    // A copy is needed because the buffer returns to the camera at the end of this
                    // callback and the next frame overwrites it while encoding runs on a
                    // background task.
                    final byte[] picture = new byte[data.length];
                    System.arraycopy(data, 0, picture, 0, data.length);
                    Global.submit(new Runnable() {
                        @Override
                        public void run() {
                            byte[] result = takePicture(picture, camera);
                            if (result == null) {
                                if (mTakePictureListener != null) {
                                    mTakePictureListener.onSaveFail();
                                }
                            } else {
                                String file = saveImage(result, path);
                                if (mTakePictureListener != null) {
                                    mTakePictureListener.onSaveEnded(file);
                                }
                            }
                        }
                    });
                }

                if (data != null && mQuietRecord != null) {
                    // The quiet recorder gets the original buffer synchronously, before it is
                    // handed back.
                    mQuietRecord.onPreviewFrame(data);
                }
                // Returning the buffer keeps frames flowing; without it the preview callback would
                // stop after one frame.
                camera.addCallbackBuffer(data);
            }
        });
    }

    private void setParameters() {
        Camera.Parameters parameters = mCamera.getParameters();
        parameters.setPictureFormat(ImageFormat.JPEG);
        parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);

        int screenWidth = ScreenSizeUtil.getScreenWidth(getContext());
        int screenHeight = ScreenSizeUtil.getScreenHeight(getContext());
        List<Camera.Size> previewSizes = parameters.getSupportedPreviewSizes();
        // With only one supported preview size the camera default is kept. The picture size copies
        // the preview size when supported, otherwise it takes the closest supported picture size.
        if (previewSizes.size() > 1) {
            Camera.Size previewSize = checkSize(previewSizes, screenWidth, screenHeight);
            parameters.setPreviewSize(previewSize.width, previewSize.height);
            List<Camera.Size> pictureSizes = parameters.getSupportedPictureSizes();
            if (pictureSizes.contains(previewSize)) {
                parameters.setPictureSize(previewSize.width, previewSize.height);
            } else if (pictureSizes.size() > 1) {
                Camera.Size pictureSize = checkSize(pictureSizes, screenWidth, screenHeight);
                parameters.setPictureSize(pictureSize.width, pictureSize.height);
            }
        }

        // Continuous-video focus is only requested when the device lists it.
        if (parameters.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO)) {
            parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
        }

        Camera.Size size = parameters.getPreviewSize();
        if(size != null){
            adjustLayout(size.width, size.height);
        }

        // NV21 is what takePicture's YuvImage decoding assumes.
        parameters.setPreviewFormat(ImageFormat.NV21);
        mCamera.setParameters(parameters);
    }

    // Picks the size closest to the screen; the preview is rotated, so height is matched to screen width.
    private Camera.Size checkSize(List<Camera.Size> sizes, int screenWidth, int screenHeight) {
        // Sorts ascending by height in place, on the list the parameters returned. The loop then
        // walks from tallest to shortest, scoring the difference in both dimensions: for a
        // 1080x1920 screen, 1920x1080 scores 0 and 1280x720 scores 360 + 640 = 1000.
        Collections.sort(sizes, new Comparator<Camera.Size>() {
            @Override
            public int compare(Camera.Size o1, Camera.Size o2) {
                return o1.height == o2.height ? 0 : (o1.height > o2.height ? 1 : -1);
            }
        });

        Camera.Size optimalSize = null;
        int smaller = -1;
        for (int i = sizes.size() - 1; i >= 0; i--) {
            Camera.Size currentSize = sizes.get(i);
            int temp = Math.abs(currentSize.height - screenWidth) + Math.abs(currentSize.width - screenHeight);
            // On a tied score the taller size found first is kept unless the new one is strictly
            // closer in height or in width.
            if (smaller == -1
                    || smaller > temp
                    || (smaller == temp
                    && (Math.abs(optimalSize.height - screenWidth) > Math.abs(currentSize.height - screenWidth)
                    || Math.abs(optimalSize.width - screenHeight) > Math.abs(currentSize.width - screenHeight)))) {
                smaller = temp;
                optimalSize = currentSize;
            }
        }

        return optimalSize;
    }

    private void adjustLayout(final int width, final int height) {
        // Posted to the UI thread because setParameters runs on the background open task. Preview
        // 1280x720 gives ratio 0.5625, so a 540-px-wide view becomes 960 px tall; the cast
        // requires a FrameLayout parent.
        post(new Runnable() {
            @Override
            public void run() {
                float ratio = height * 1.0f / width;
                float currentHeight = getWidth() / ratio;
                FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) getLayoutParams();
                layoutParams.height = (int) currentHeight;
                setLayoutParams(layoutParams);
            }
        });
    }

    public void startPreview() {
        // With no camera this opens one, and the open task calls back into this method once
        // mCamera is set, this time taking the else branch.
        if (mCamera == null) {
            openCamera();
        } else {
            if (!mIsPreviewing) {
                mCamera.startPreview();
                mIsPreviewing = true;
            }
        }
        mCanOpenAutomatic = true;
    }

    public synchronized void stopCamera() {
        // Takes the same string lock as the open task so a camera is never released while being
        // opened; the frame callback is cleared before release.
        synchronized ("ZenrerenTexture") {
            stopPreview();
            if (mCamera != null) {
                mCamera.setPreviewCallbackWithBuffer(null);
                mCamera.release();
                mCamera = null;
            }
        }
    }

    private void stopPreview() {
        if (mCamera != null && mIsPreviewing) {
            mCamera.stopPreview();
            mIsPreviewing = false;
        }
    }

    private void showByAnimate(View view) {
        view.setAlpha(0);
        view.setVisibility(VISIBLE);
        // Fades from fully transparent to opaque over 1500 ms.
        view.animate()
                .alpha(1f)
                .setDuration(1500)
                .setListener(null);
    }

    /**
     * Only stores the request; the next preview frame does the capture and reports through
     * onSaveEnded or onSaveFail on a background task. Without a running preview it fails at once
     * on the caller's thread.
     */
    public void takePicture(String path) {
        if (mCamera == null || !mIsPreviewing) {
            if (mTakePictureListener != null) {
                mTakePictureListener.onSaveFail();
            }
        } else {
            mPath = path;
        }
    }

    private byte[] takePicture(byte[] data, Camera camera) {
        // Encodes the raw NV21 frame at preview size and quality 100; the result keeps the
        // sensor's landscape orientation.
        Camera.Size size = camera.getParameters().getPreviewSize();
        int width = size.width;
        int height = size.height;

        YuvImage image = new YuvImage(data, ImageFormat.NV21, width, height, null);
        ByteArrayOutputStream stream = new ByteArrayOutputStream(data.length);
        try {
            boolean ok = image.compressToJpeg(new Rect(0, 0, width, height), 100, stream);
            return ok ? stream.toByteArray() : null;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    // Rotates and mirrors the front-camera frame, then crops it to a square.
    private String saveImage(byte[] data, String path) {
        // After rotating, width and height swap, so a 1280x720 frame becomes 720x1280 and the crop
        // keeps its top 720x720 square.
        Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);

        Matrix matrix = new Matrix();
        matrix.postRotate(-90);
        matrix.postScale(-1, 1);
        Bitmap rotateBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, false);
        Bitmap resizeBitmap = Bitmap.createBitmap(rotateBitmap, 0, 0, rotateBitmap.getWidth(), rotateBitmap.getWidth());

        String filePath = saveBitmap(resizeBitmap, path);
        // Only the cropped bitmap is recycled; the decoded and rotated bitmaps are left to the
        // garbage collector.
        resizeBitmap.recycle();
        return filePath;
    }

    private String saveBitmap(Bitmap bitmap, String path) {
        FileOutputStream stream;
        BufferedOutputStream outputStream = null;
        // Files are named header_ plus the current milliseconds; the path is returned whether or
        // not the write succeeded.
        String filePath = path + File.separator + "header_" + System.currentTimeMillis() + ".jpg";
        try {
            stream = new FileOutputStream(filePath);
            outputStream = new BufferedOutputStream(stream);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
            outputStream.flush();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (outputStream != null) {
                try {
                    // Closing the buffered stream also closes the FileOutputStream beneath it.
                    outputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return filePath;
    }

    public void setTakePictureListener(OnTakePictureListener takePictureListener) {
        this.mTakePictureListener = takePictureListener;
    }

    public synchronized void startRecord(final String path) {
        // Refuses without a running preview or while a recording is active, reporting
        // onRecordStart(null).
        if (mCamera == null || !mIsPreviewing || mIsRecording) {
            if (mRecordStateCallback != null) {
                mRecordStateCallback.onRecordStart(null);
            }
            return;
        }

        // Set before scheduling so a second call returns early; stopRecord clearing it before the
        // task runs makes the task abort.
        mIsRecording = true;
        Global.submit(new Runnable() {
            @Override
            public void run() {
                // Locks the same monitor as startRecord and stopRecord, so setup and stop never
                // interleave.
                synchronized (RoundCamera.this) {
                    if (mCamera == null || !mIsRecording) {
                        mIsRecording = false;
                        if (mRecordStateCallback != null) {
                            mRecordStateCallback.onRecordStart(null);
                        }
                        return;
                    }
                    String filePath = path + File.separator + "video_" + System.currentTimeMillis() + ".mp4";
                    Camera.Size size = mCamera.getParameters().getPreviewSize();
                    int width = size.width;
                    int height = size.height;
                    mRecorder = new MediaRecorder();
                    try {
                        // The camera must be unlocked before MediaRecorder.setCamera, and
                        // release() relocks it. Sources must be set before the output format,
                        // encoders and size after it, then prepare before start.
                        mCamera.unlock();
                        mRecorder.setCamera(mCamera);
                        // 270 degrees makes players show the front-camera video upright in
                        // portrait.
                        mRecorder.setOrientationHint(270);
                        mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
                        mRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
                        mRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);

                        mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
                        mRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
                        // Video size equals the preview size; the bit rate is 5 * 1024 * 1024 =
                        // 5242880 bits per second.
                        mRecorder.setVideoSize(width, height);
                        mRecorder.setVideoEncodingBitRate(5 * 1024 * 1024);

                        mRecorder.setOutputFile(filePath);
                        mRecorder.prepare();
                        mRecorder.start();
                        if (mRecordStateCallback != null) {
                            mRecordStateCallback.onRecordStart(filePath);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        // Relocks the camera, reinstalls the frame callback and clears
                        // mIsRecording before the failure is reported.
                        release();
                        if (mRecordStateCallback != null) {
                            mRecordStateCallback.onRecordStart(null);
                        }
                    }
                }
            }
        });
    }

    public synchronized void stopRecord() {
        // With no recorder yet, clearing the flag cancels a start that is still queued.
        if (mRecorder == null) {
            mIsRecording = false;
            return;
        }
        try {
            // MediaRecorder.stop throws when no valid data was recorded, such as when stopped
            // right after start.
            mRecorder.stop();
        } catch (Exception e) {
            e.printStackTrace();
            release();
            // A failed stop reports false here and returns, so listeners get one callback.
            if (mRecordStateCallback != null) {
                mRecordStateCallback.onRecordStop(false);
            }
            return;
        }
        release();
        if (mRecordStateCallback != null) {
            mRecordStateCallback.onRecordStop(true);
        }
    }

    private void release() {
        // Requires mRecorder to be non-null. With a camera still present it relocks it and
        // registers a fresh buffer and the frame callback again.
        mRecorder.release();
        mRecorder = null;
        if (mCamera != null) {
            mCamera.lock();
            preview();
        }
        mIsRecording = false;
    }

    public void setRecordStateCallback(OnRecordStateCallback callback) {
        this.mRecordStateCallback = callback;
    }

    public void startRecordQuiet(String path) {
        // Needs a running preview; one ElegantRecord is reused across recordings, and an exception
        // from its start is only printed, with no callback.
        if (mCamera == null || !mIsPreviewing) {
            if (mRecordStateCallback != null) {
                mRecordStateCallback.onRecordStart(null);
            }
            return;
        }

        if (mQuietRecord == null) {
            mQuietRecord = new ElegantRecord(mRecordStateCallback);
        }
        try {
            mQuietRecord.startRecord(mCamera, path);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void stopRecordQuiet() {
        if (mQuietRecord != null) {
            mQuietRecord.stopRecord();
        }
    }

    /**
     * onOpenCameraFail comes from the background open task; onSaveEnded and onSaveFail come from
     * the capture task, except the immediate onSaveFail in takePicture(String).
     */
    public interface OnTakePictureListener {
        void onSaveEnded(String file);

        void onSaveFail();

        void onOpenCameraFail();
    }
}
