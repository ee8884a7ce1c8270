/*
 * Builds a fixed-size round camera monitor. onFinishInflate discards any inflated children, adds a
 * RoundCamera clipped to a circle, and layers a full-size RecognitionRing on top. On API 21 and
 * later the clipping uses setRadius; on older releases the camera is wrapped in a FrameLayout that
 * clips its drawing to an oval. Every public method forwards to the camera, so each needs
 * onFinishInflate to have run first; without inflation mCamera stays null.
 */
package com.zenreren.ai.test.examination.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.zenreren.ai.test.base.lib.Constant;
import com.zenreren.ai.test.examination.util.record.OnRecordStateCallback;

public class MonitorLayout extends FrameLayout {

    //宽高
    private static final int SIZE = (int) (30 * Constant.DP);
    private RoundCamera mCamera;
    private RecognitionRing mRing;

    public MonitorLayout(Context context) {
        this(context, null);
    }

    public MonitorLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MonitorLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public MonitorLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // super.onMeasure still measures the children, and the override then forces the layout
        // itself to SIZE by SIZE whatever the parent asks for.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        setMeasuredDimension(SIZE, SIZE);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        removeAllViews();
        //处理裁剪
        final Context context = getContext();
        //留白
        final float gap = 2 * Constant.DP;
        //直径
        final int size_int = (int) (SIZE - gap * 2);
        final float radius = size_int / 2f;
        mCamera = new RoundCamera(context);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            //21之后可以裁剪任意边形了
            mCamera.setRadius(radius);
            final int margin_int = (int) gap;
            final LayoutParams lp = new LayoutParams(size_int, size_int);
            lp.topMargin = margin_int;
            lp.leftMargin = margin_int;
            addView(mCamera, lp);
        } else {
            // Here the wrapper and the camera are each SIZE - gap across and each offset by gap/2,
            // so the camera sits gap/2 inside the wrapper, whose oval clip bounds what is shown.
            final int size_int_pre = (int) (SIZE - gap);
            final int margin_int = (int) (gap / 2);
            FrameLayout frameLayout = new FrameLayout(context) {
                Path path = new Path();
                RectF oval = new RectF();

                @Override
                protected void dispatchDraw(Canvas canvas) {
                    oval.top = 0;
                    oval.left = 0;
                    oval.right = getWidth();
                    oval.bottom = getHeight();
                    path.reset();
                    // The clip path is rebuilt on every dispatch from the current size, so
                    // children are drawn only inside the oval.
                    path.addOval(oval, Path.Direction.CW);
                    canvas.clipPath(path);
                    super.dispatchDraw(canvas);
                }
            };
            LayoutParams lp2 = new LayoutParams(size_int_pre, size_int_pre);
            lp2.topMargin = margin_int;
            lp2.leftMargin = margin_int;
            frameLayout.addView(mCamera, lp2);
            //再添加frameLayout到当前布局里面
            LayoutParams lp3 = new LayoutParams(size_int_pre, size_int_pre);
            lp3.topMargin = margin_int;
            lp3.leftMargin = margin_int;
            addView(frameLayout, lp3);
        }
        // The ring is added last so it draws above the camera, and its stroke width equals the gap
        // left around the camera.
        mRing = new RecognitionRing(context);
        mRing.setStrokeWidth(gap);
        addView(mRing, new LayoutParams(SIZE, SIZE));
        // Posting defers the preview start until the camera view's message queue runs, after
        // inflation has finished, instead of starting it inside onFinishInflate.
        mCamera.post(new Runnable() {
            @Override
            public void run() {
                mCamera.startPreview();
            }
        });
    }

    public void onResume() {
        mCamera.onResume();
    }

    public void onStop() {
        mCamera.onStop();
    }

    public void setTakePictureListener(RoundCamera.OnTakePictureListener listener) {
        mCamera.setTakePictureListener(listener);
    }

    public void takePicture(String path) {
        mCamera.takePicture(path);
    }

    public void setRecordStateCallback(OnRecordStateCallback callback) {
        mCamera.setRecordStateCallback(callback);
    }

    public void startRecord(String path) {
        mCamera.startRecord(path);
    }

    public void stopRecord() {
        mCamera.stopRecord();
    }

    public void startRecordQuiet(String path) {
        mCamera.startRecordQuiet(path);
    }

    public void stopRecordQuiet() {
        mCamera.stopRecordQuiet();
    }
}
