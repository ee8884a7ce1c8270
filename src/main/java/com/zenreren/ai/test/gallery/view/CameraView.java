/*
 * Shows a live camera preview on a SurfaceView and saves captured JPEG frames as files in a given
 * directory. The surface callbacks drive the camera's lifetime: surfaceCreated opens the camera
 * through Global.submit, which then sets parameters, sizes the view once and starts the preview,
 * while surfaceDestroyed stops and releases it. Opening and releasing lock on the same string
 * literal, and mHasSurface tells a pending open whether a surface still exists. takePicture hands
 * a reused callback the target directory; on capture it stops the preview, rotates the image by
 * the stored orientation, writes it and reports start and end to the listener.
 */
package com.zenreren.ai.test.gallery.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.graphics.PixelFormat;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.FrameLayout;

import com.zenreren.ai.test.base.lib.Global;
import com.zenreren.ai.test.base.lib.ScreenSizeUtil;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 摄像头预览界面，可以预览摄像头并将图片保存到本地
 */

public class CameraView extends SurfaceView implements SurfaceHolder.Callback {

    /**
     * Set once the view detaches; after that openCamera returns at once, so no new opens or
     * retries are scheduled.
     */
    private boolean mIsDestroy;
    private Camera mCamera;
    /**
     * Tracks whether the preview is running, so startPreview and stopPreview never start or stop
     * it twice.
     */
    private boolean mIsPreviewing;
    /**
     * Volatile so that a change made by the surface callbacks is seen by the open runnable,
     * whichever thread runs it.
     */
    private volatile boolean mHasSurface;
    /**
     * Lets adjustLayout run only for the first parameter set, so reopening the camera when the
     * surface returns keeps the current layout.
     */
    private boolean mIsLayout;
    /***横竖状态***/
    private int orientation;
    /***是否正在拍照***/
    private boolean mSafeToTakePicture;
    /**
     * Created on the first shot and reused; its path is overwritten on each takePicture call.
     */
    private TakePictureCallback mPictureCallback;
    private OnTakePictureListener mTakePictureListener;

    public CameraView(Context context) {
        this(context, null);
    }

    public CameraView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CameraView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Registering this view as the holder callback is what makes surface creation and destruction
     * open and release the camera.
     */
    public void init() {
        SurfaceHolder holder = getHolder();
        holder.setFormat(PixelFormat.TRANSPARENT);
        holder.addCallback(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        mIsDestroy = true;
    }

    /**
     * Read only by saveImage, which matches it against fixed bands to choose the rotation of the
     * saved picture.
     */
    public void setOrientation(int o){
        orientation = o;
    }

    @Override
    public void surfaceCreated(SurfaceHolder surfaceHolder) {
        mHasSurface = true;
        openCamera();
    }

    @Override
    public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {

    }

    @Override
    public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
        mHasSurface = false;
        stopCamera();
    }

    /***
     * 打开摄像头，失败时延迟重试
     */
    private void openCamera() {
        if(mIsDestroy)
            return;
        // The lock and the null and surface checks make a late or repeated run do nothing if the
        // camera is already open or the surface is gone.
        Global.submit(new Runnable() {
            @Override
            public void run() {
                synchronized ("ZenrerenCamera") {
                    if (mCamera == null && mHasSurface) {
                        try {
                            mCamera = Camera.open();
                            doStartPreview();
                        } catch (Exception e) {
                            e.printStackTrace();
                            // Camera.open throws when the camera is in use or fails; the open is
                            // retried after 1000 ms, and openCamera checks mIsDestroy again first.
                            Global.postDelay(new Runnable() {
                                @Override
                                public void run() {
                                    openCamera();
                                }
                            }, 1000L);
                        }
                    }
                }
            }
        });
    }

    /***
     * 开始预览
     */
    private void doStartPreview() {
        // Parameters are applied before the preview starts; the 90 degree display rotation is why
        // checkSize matches size heights to the screen width.
        setParameters();
        mCamera.setDisplayOrientation(90);
        try {
            mCamera.setPreviewDisplay(getHolder());
            // If setPreviewDisplay throws, the camera stays open but no preview is started.
            startPreview();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * When mCamera is null, openCamera only schedules the open, so the check below may still see
     * null and skip; the scheduled doStartPreview then starts the preview itself.
     */
    public void startPreview() {
        if (mCamera == null)
            openCamera();
        if (mCamera != null && !mIsPreviewing) {
            mCamera.startPreview();
            mIsPreviewing = true;
        }
    }

    private void stopPreview() {
        if (mCamera != null && mIsPreviewing) {
            mCamera.stopPreview();
            mIsPreviewing = false;
        }
    }

    /**
     * With several preview sizes the closest one is chosen, and the picture size reuses it if
     * supported, otherwise its own closest match; with exactly one, that size is only used for
     * layout; with none, w and h stay 0.
     */
    private void setParameters() {
        Camera.Parameters parameters = mCamera.getParameters();
        parameters.setPictureFormat(ImageFormat.JPEG);

        int screenW = ScreenSizeUtil.getScreenWidth(getContext());
        int screenH = ScreenSizeUtil.getScreenHeight(getContext());
        int w = 0, h = 0;
        List<Camera.Size> previewSizes = parameters.getSupportedPreviewSizes();
        if (previewSizes.size() > 1) {
            Camera.Size size = checkSize(previewSizes, screenW, screenH);
            w = size.width;
            h = size.height;
            parameters.setPreviewSize(w, h);
            List<Camera.Size> pictureSizes = parameters.getSupportedPictureSizes();
            // Relies on Camera.Size equality, which compares width and height.
            if (pictureSizes.contains(size))
                parameters.setPictureSize(w, h);
            else if (pictureSizes.size() > 1) {
                size = checkSize(pictureSizes, screenW, screenH);
                parameters.setPictureSize(size.width, size.height);
            }
        } else if (previewSizes.size() == 1) {
            Camera.Size size = previewSizes.get(0);
            w = size.width;
            h = size.height;
        }

        if (parameters.getSupportedFocusModes()
                .contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO)) {
            parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
        }

        mCamera.setParameters(parameters);

        // adjustLayout gets the camera size, not the view size.
        if (!mIsLayout) {
            adjustLayout(w, h);
            mIsLayout = true;
        }
    }

    /***
     * 选出与屏幕最接近的尺寸，预览旋转了90度，所以尺寸的高对应屏幕的宽
     */
    private Camera.Size checkSize(List<Camera.Size> sizeList, final int screenW, final int screenH) {
        // Sorts the list in place by ascending height; the loop below then scans from the tallest
        // size down.
        Collections.sort(sizeList, new Comparator<Camera.Size>() {
            @Override
            public int compare(Camera.Size o1, Camera.Size o2) {
                if (o1.height == o2.height)
                    return 0;
                if (o1.height > o2.height)
                    return 1;
                return -1;
            }
        });
        Camera.Size minSize = null;
        int calc = -1;
        for (int i = sizeList.size() - 1; i >= 0; i--) {
            Camera.Size size = sizeList.get(i);
            // Score is how far the size height is from the screen width plus the size width from
            // the screen height; for a 1080x1920 screen, 1920x1080 scores 0 and 1280x720 scores
            // 360+640=1000.
            int temp = Math.abs(size.height - screenW) + Math.abs(size.width - screenH);
            // A tie replaces the current choice only if the new size is strictly closer on one
            // axis; otherwise the taller size found first stays.
            if (calc == -1 || calc > temp ||(calc==temp&&(Math.abs(minSize.height - screenW)>Math.abs(size.height - screenW)
            ||Math.abs(minSize.width - screenH)>Math.abs(size.width - screenH)))) {
                calc = temp;
                minSize = size;
            }
        }
        return minSize;
    }

    /***
     * 调整预览大小
     *
     * @param w 宽
     * @param h 高
     */
    private void adjustLayout(final int w, final int h) {
        // Posted so that getWidth and getHeight are read after the view has been laid out.
        post(new Runnable() {
            @Override
            public void run() {
                // For a 1920x1080 camera size ratio is 0.5625, so a 1080 px wide view gets height
                // 1080/0.5625 = 1920.
                float ratio = h * 1.0f / w;
                float calcWidth = getWidth();
                float calcHeight = calcWidth / ratio;
                FrameLayout.LayoutParams params;
                // If the full-width height fits, the view is centred vertically; otherwise it
                // takes the full height and is centred horizontally.
                if (calcHeight <= getHeight()) {
                    params = new FrameLayout.LayoutParams((int) calcWidth, (int) calcHeight);
                    params.topMargin = (int) ((getHeight() - calcHeight) / 2);
                } else {
                    calcHeight = getHeight();
                    calcWidth = ratio * calcHeight;
                    params = new FrameLayout.LayoutParams((int) calcWidth, (int) calcHeight);
                    params.leftMargin = (int) ((getWidth() - calcWidth) / 2);
                }
                setLayoutParams(params);
            }
        });
    }

    private void stopCamera() {
        // Same lock as the open runnable, so a release cannot interleave with an open in progress.
        synchronized ("ZenrerenCamera") {
            stopPreview();
            if (mCamera != null) {
                mCamera.release();
                mCamera = null;
            }
        }
    }

    /***
     * 拍照
     *
     * @param filePath 拍照后保存的目录
     */
    public void takePicture(String filePath) {
        if (mSafeToTakePicture) // 正在拍照，返回
            return;
        // Without a running preview the call is dropped and the busy flag stays false.
        if (mCamera != null && mIsPreviewing) {
            mSafeToTakePicture = true;
            if (mPictureCallback == null)
                mPictureCallback = new TakePictureCallback();
            mPictureCallback.path = filePath;
            // The shutter callback is empty and the raw callback is null; only the JPEG data
            // reaches mPictureCallback.
            mCamera.takePicture(new Camera.ShutterCallback() {
                @Override
                public void onShutter() {
                }
            }, null, mPictureCallback);
        }
    }

    private class TakePictureCallback implements Camera.PictureCallback {
        private String path;//保存目录

        @Override
        public void onPictureTaken(byte[] data, Camera camera) {
            if (data != null) {
                if (mTakePictureListener != null)
                    mTakePictureListener.onSaveStarted();

                // The preview stops after each shot and is not restarted here; startPreview must
                // be called to resume it.
                stopPreview();
                String realPath = saveImage(data, path);
                if (mTakePictureListener != null)
                    mTakePictureListener.onSaveEnded(realPath);
            }
            // Cleared whether or not data arrived, so the next takePicture is allowed.
            mSafeToTakePicture = false;
        }
    }

    /***
     * 保存图片
     *
     * @param data     byte[]数据
     * @param filePath 保存的目录
     * @return 保存的路径
     */
    private String saveImage(byte[] data, String filePath) {
        Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
        Matrix matrix = new Matrix();
        // Outside 10..350 the rotation is 90; 81..99 gives 180, 171..189 gives 90, 261..279 gives
        // 0, any other value 90; for example 95 rotates by 180.
        if (orientation <= 350 && orientation >= 10) {
            if (orientation > 80 && orientation < 100) {
                matrix.postRotate(180);
            } else if (orientation > 170 && orientation < 190) {
                matrix.postRotate(90);
            } else if (orientation > 260 && orientation < 280) {
                matrix.postRotate(0);
            } else {
                matrix.postRotate(90);
            }
        } else {
            matrix.postRotate(90);
        }
        // createBitmap with the matrix returns a rotated bitmap of the full source.
        Bitmap targetBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(),
                matrix, false);
        String realPath = saveBitmap(targetBitmap, filePath);
        targetBitmap.recycle();
        return realPath;
    }

    private String saveBitmap(Bitmap bitmap, String path) {
        BufferedOutputStream bos = null;
        // The file is named camera_ plus the current time in milliseconds with a .jpg suffix,
        // inside the given directory.
        final String realPath = path + File.separator + "camera_" + System.currentTimeMillis() + ".jpg";
        try {
            bos = new BufferedOutputStream(new FileOutputStream(realPath));
            // JPEG at quality 100; a write error is printed and the path is still returned.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
            bos.flush();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (bos != null)
                try {
                    bos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
        }
        return realPath;
    }

    /***
     * 设置拍照监听器
     *
     * @param listener 监听器
     */
    public void setOnTakePictureListener(OnTakePictureListener listener) {
        // Called from onPictureTaken; may be null, in which case saving happens without
        // notifications.
        mTakePictureListener = listener;
    }

    /***
     * 拍照监听器
     */
    public interface OnTakePictureListener {

        /***
         * 保存开始
         */
        void onSaveStarted();

        /***
         * 保存结束
         *
         * @param path 保存路径
         */
        void onSaveEnded(String path);

    }
}
