/*
 * Builds and runs a round camera-scan widget: a square sized from the screen width that holds a
 * circular camera preview, a hidden photo view over the same circle, a sliding scanner bar, a
 * result badge at the bottom and a progress ring on top. The children are created in
 * onFinishInflate, so the layout must be inflated from XML before any public method is used. A
 * scan runs as startScanner, then takePicture, then setState. setState stops the bar and starts
 * the ring sweep. When the sweep ends, the badge is shown, the saved photo is loaded and the
 * completion listener is called.
 */
package com.zenreren.ai.test.examination.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.os.Build;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zenreren.ai.test.base.lib.Global;
import com.zenreren.ai.test.base.lib.ScreenSizeUtil;
import com.zenreren.ai.test.base.lib.Util;
import com.zenreren.ai.test.base.view.RoundImageView;

/**
 * 扫描框布局
 */
public class RecognitionLayout extends FrameLayout {

    /**
     * 尺寸
     */
    private int mScreenWidth;

    /**
     * 摄像头/图片
     */
    private RoundCamera mCamera;
    /**
     * Photo view kept invisible over the preview; it receives the captured picture once the ring's
     * sweep has ended.
     */
    private RoundImageView mRoundIv;

    /**
     * 扫描器
     */
    private RecognitionScanner mScanner;

    /**
     * 扫描结果状态
     */
    private RecognitionState mState;

    /**
     * 进度圆环
     */
    private RecognitionRing mRing;

    /**
     * 照片路径
     */
    private String mFilePath;

    /**
     * 拍照监听器
     */
    private RoundCamera.OnTakePictureListener mPictureListener;

    /**
     * 识别结果
     */
    private boolean mIsOk;

    /**
     * 扫描序号
     */
    private int mScanId;

    /**
     * 识别结果显示结束监听器
     */
    private OnRecognitionCompleteListener mCompleteListener;

    /**
     * Called at the end of each ring sweep with the result last given to setState.
     */
    public interface OnRecognitionCompleteListener {
        void onRecognitionComplete(boolean isOk);
    }

    public RecognitionLayout(@NonNull Context context) {
        this(context, null);
    }

    public RecognitionLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RecognitionLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public RecognitionLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context);
    }

    private void init(Context context) {
        // Both onMeasure and onFinishInflate derive the widget's side from this width.
        mScreenWidth = ScreenSizeUtil.getScreenWidth(context.getApplicationContext());
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // FrameLayout measures the children first; only this layout's own size is replaced below.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // Ignores the parent's spec and forces a square. On a 1080-pixel-wide screen that is 486
        // by 486 on a phone or 378 by 378 on a tablet. The same rule is repeated in
        // onFinishInflate, and the two must stay in step.
        int size = (int) (mScreenWidth * 0.45);
        if (Util.isPad(getContext().getApplicationContext())) {
            size = (int) (mScreenWidth * 0.35); // 平板宽度
        }
        setMeasuredDimension(size, size);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Drops any children declared in XML, so this view holds only the ones built below.
        removeAllViews();

        Context context = getContext();

        //尺寸
        int size = (int) (mScreenWidth * 0.45);
        if (Util.isPad(getContext().getApplicationContext())) {
            size = (int) (mScreenWidth * 0.35); // 平板宽度
        }
        // The preview is inset by the ring's stroke on every side so the ring frames it without
        // covering it.
        int cameraSize = (int) (size - RecognitionRing.STROKE_WIDTH * 2);

        mCamera = new RoundCamera(context);
        // On API 21 and later the camera rounds itself, with half its side as the corner radius,
        // which makes it a circle.
        if (Build.VERSION.SDK_INT >= 21) { // 5.0以后由 RoundCamera 自身设置圆角
            mCamera.setRadius(cameraSize / 2f);
            LayoutParams layoutParams = new LayoutParams(cameraSize, cameraSize);
            layoutParams.topMargin = (int) RecognitionRing.STROKE_WIDTH;
            layoutParams.leftMargin = (int) RecognitionRing.STROKE_WIDTH;
            addView(mCamera, layoutParams);
        } else { // 5.0以前通过包一层的方式实现圆角
            // Below API 21 the camera sits in a wrapper whose dispatchDraw clips every child to an
            // oval filling the wrapper's bounds.
            int finalCameraSize = (int) (size - RecognitionRing.STROKE_WIDTH);

            FrameLayout textureLayout = new FrameLayout(context) {
                Path path = new Path();
                RectF oval = new RectF();

                @Override
                protected void dispatchDraw(Canvas canvas) {
                    oval.top = 0;
                    oval.left = 0;
                    oval.right = getWidth();
                    oval.bottom = getHeight();
                    path.addOval(oval, Path.Direction.CW);
                    canvas.clipPath(path);
                    super.dispatchDraw(canvas);
                }
            };
            // In this branch the wrapper is one stroke narrower than the square and inset by half
            // a stroke.
            int margin = (int) (RecognitionRing.STROKE_WIDTH / 2);
            LayoutParams layoutParams = new LayoutParams(finalCameraSize, finalCameraSize);
            layoutParams.topMargin = margin;
            layoutParams.leftMargin = margin;
            textureLayout.addView(mCamera, layoutParams);

            layoutParams = new LayoutParams((int) (size - RecognitionRing.STROKE_WIDTH), (int) (size - RecognitionRing.STROKE_WIDTH));
            layoutParams.topMargin = margin;
            layoutParams.leftMargin = margin;
            addView(textureLayout, layoutParams);
        }

        mRoundIv = new RoundImageView(context);
        mRoundIv.setHasCircle(false);
        mRoundIv.setVisibility(View.INVISIBLE);
        // Same size and offset as the API 21 preview, so the photo lands exactly where the live
        // image was.
        LayoutParams layoutParams = new LayoutParams(cameraSize, cameraSize);
        layoutParams.topMargin = (int) RecognitionRing.STROKE_WIDTH;
        layoutParams.leftMargin = (int) RecognitionRing.STROKE_WIDTH;
        addView(mRoundIv, layoutParams);

        mScanner = new RecognitionScanner(context);
        // The scanner gets the full square size to work out how far its bar travels and how wide
        // it is at each height.
        mScanner.setData(size);
        layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        addView(mScanner, layoutParams);

        mState = new RecognitionState(context);
        // The badge is sized from the preview circle so its curved bottom follows the preview's
        // edge; the bottom margin keeps it inside the ring.
        mState.setData(cameraSize);
        layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
        layoutParams.bottomMargin = (int) RecognitionRing.STROKE_WIDTH;
        addView(mState, layoutParams);

        mRing = new RecognitionRing(context);
        layoutParams = new LayoutParams(size, size);
        // Added last, so the ring draws above every other child.
        addView(mRing, layoutParams);

        mRing.setPlayCompleteListener(new RecognitionRing.OnPlayCompleteListener() {
            @Override
            public void onPlayComplete() {
                // Maps the boolean onto RecognitionState codes: 0 for success, 1 for failure.
                mState.setState(mIsOk ? 0 : 1);

                if (mFilePath != null) {
                    // Captures the scan number so that a decode finishing after startScanner has
                    // begun another scan is dropped instead of covering the new preview.
                    final int scanId = mScanId;
                    // Decoding is handed to Global.submit; the bitmap is applied through post,
                    // which runs it on the UI thread.
                    Global.submit(new Runnable() {
                        @Override
                        public void run() {
                            final Bitmap bitmap = BitmapFactory.decodeFile(mFilePath);
                            post(new Runnable() {
                                @Override
                                public void run() {
                                    if (scanId != mScanId) {
                                        return;
                                    }
                                    mRoundIv.setVisibility(View.VISIBLE);
                                    mRoundIv.setImageBitmap(bitmap);
                                }
                            });
                        }
                    });
                }

                // The listener runs straight away, not after the photo is decoded, so the photo
                // may still be hidden when it is called.
                if (mCompleteListener != null) {
                    mCompleteListener.onRecognitionComplete(mIsOk);
                }
            }
        });
    }

    /**
     * 设置拍照监听器
     */
    public void setTakePictureListener(RoundCamera.OnTakePictureListener listener) {
        // Needs mCamera, so call this only after inflation. The listener must not be null, because
        // every callback forwards to it.
        mPictureListener = listener;
        RoundCamera.OnTakePictureListener onTakePictureListener = new RoundCamera.OnTakePictureListener() {
            @Override
            public void onOpenCameraFail() {
                // Clearing the path on failure stops a later sweep end from loading a photo from
                // an earlier shot.
                mFilePath = null;
                mPictureListener.onOpenCameraFail();
            }

            @Override
            public void onSaveFail() {
                mFilePath = null;
                mPictureListener.onSaveFail();
            }

            @Override
            public void onSaveEnded(String filePath) {
                // Recorded so that the ring's completion callback can load and show this photo.
                mFilePath = filePath;
                mPictureListener.onSaveEnded(filePath);
            }
        };
        mCamera.setTakePictureListener(onTakePictureListener);
    }

    /**
     * 设置识别结果显示结束监听器
     */
    public void setRecognitionCompleteListener(OnRecognitionCompleteListener listener) {
        mCompleteListener = listener;
    }

    /**
     * 开始扫描
     */
    public void startScanner() {
        // Bumping the number makes any photo decode still pending from the previous scan discard
        // its result.
        mScanId++;
        mCamera.startPreview();
        mScanner.startAnimation();
        // Returns to the live look: photo and badge hidden, ring emptied.
        mRoundIv.setVisibility(View.INVISIBLE);
        mRing.reset();
        mState.setVisibility(View.INVISIBLE);
    }

    /**
     * 拍照
     */
    public void takePicture(String filePath) {
        // The outcome arrives through the wrapper set in setTakePictureListener, which records or
        // clears mFilePath.
        mCamera.takePicture(filePath);
    }

    /**
     * 拍照识别结束
     */
    public void setState(boolean isOk) {
        // Stored before the ring starts because the ring's end callback reads it.
        mIsOk = isOk;
        // The scanner's clearAnimation also hides the bar.
        mScanner.clearAnimation();
        // If the ring is already sweeping, this does not restart it.
        mRing.startAnimation();
    }

    public ImageView getRoundIv() {
        return mRoundIv;
    }
}
