/*
 * Draws a shine band that moves diagonally across the image while an animation runs. init creates
 * the paint, matrix and rectangle, and posts a task that builds the gradient once the view has a
 * size. start drives a 0 to 1 animator whose updates move the gradient through the shared matrix
 * and request a redraw. onDraw paints the band over the image only while that animator runs and
 * the gradient exists. stop and detaching from the window cancel the animator.
 */
package com.zenreren.ai.test.score.mark.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.animation.AccelerateDecelerateInterpolator;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * 闪光动画控件
 */
public class FlashImageView extends AppCompatImageView {
    /**
     * Applies the gradient as its shader and draws with LIGHTEN, so the band can only brighten the
     * image below it.
     */
    private Paint mPaint;
    /**
     * Shared between the update listener, which sets a translation, and the gradient, which takes
     * it as its local matrix.
     */
    private Matrix mMatrix;
    /**
     * Remains null until the posted task runs, and onDraw skips the band until then.
     */
    private LinearGradient mGradient;
    private Rect mRect;
    /**
     * Created on the first start call and reused afterwards.
     */
    private ValueAnimator mAnimator;

    public FlashImageView(Context context) {
        this(context, null);
    }

    public FlashImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FlashImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setDither(true);

        mMatrix = new Matrix();
        mRect = new Rect();

        // Posting delays the size read until the view is laid out, so the gradient and rectangle
        // get the real width and height.
        post(new Runnable() {
            @Override
            public void run() {
                //需要在view绘制完成之后才能获取其宽高值
                int width = getWidth();
                int height = getHeight();
                mGradient = new LinearGradient(
                        0,               // x0：渐变起始点 x坐标
                        0,               // y0：渐变起始点 y坐标
                        width,           // x1：渐变结束点 x坐标
                        height,          // y1：渐变结束点 y坐标
                        // 设置渐变Shader颜色
                        new int[]{0x00ffffff, 0x73ffffff, 0x00ffffff, 0x99ffffff, 0x00ffffff},
                        // 设置对应颜色(这是渐变的重点)
                        // 传null就是和上面的颜色均匀分布
                        // 传0到1之间的值，对应每个颜色的位置
                        new float[]{0.2f, 0.35f, 0.45f, 0.5f, 0.8f},
                        // 设置平铺效果
                        // CLAMP： 如果渲染器超出原始边界范围，则会复制范围内边缘染色。
                        // REPEAT ： 横向和纵向的重复渲染器图片，平铺。
                        // MIRROR ： 横向和纵向的重复渲染器图片，这个和 REPEAT 重复的方式不一样，他是以镜像方式平铺。
                        Shader.TileMode.CLAMP);
                // 设定一个本地矩阵给这个着色器
                mGradient.setLocalMatrix(mMatrix);
                mPaint.setShader(mGradient); // 给画笔添加一个着色器
                // PorterDuff.Mode.LIGHTEN（变亮）
                mPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.LIGHTEN));
                // The band covers the whole view at its size when the task ran.
                mRect.set(0, 0, width, height);
            }
        });
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Drawing depends on the animator still running, so once stop cancels it, the next redraw
        // shows the plain image.
        if (mAnimator != null && mAnimator.isRunning() && mGradient != null) {
            canvas.drawRect(mRect, mPaint);
        }
    }

    /**
     * Safe to call more than once. The animator is built only once, and a running animation is not
     * restarted.
     */
    public void start() {
        if (mAnimator == null) {
            // Runs for 2000 ms, eases in and out, and restarts from 0 without end until cancelled.
            mAnimator = ValueAnimator.ofFloat(0.0f, 1.0f);
            mAnimator.setDuration(2000);
            mAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
            mAnimator.setRepeatMode(ValueAnimator.RESTART);
            mAnimator.setRepeatCount(ValueAnimator.INFINITE);
            mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    if (mMatrix != null) {
                        float value = (float) animation.getAnimatedValue();
                        // The size is read on every frame, so the translation follows the current
                        // view size.
                        int width = getWidth();
                        int height = getHeight();
                        // 每次偏移多斜45°方向坐标值(width*Offset,height*Offset)([0,width],[0,height])
                        //这样就显示45°方向的闪光带
                        mMatrix.setTranslate(width * value, height * value);
                    }
                    if (mGradient != null) {
                        // 因为不能给LinearGradient提供一个单独get matrix的方法
                        // 所以最好的办法就是通过更新Matrix重新setLocalMatrix，达到更新闪光带位置的目的
                        mGradient.setLocalMatrix(mMatrix);
                        // The redraw is requested only after the gradient exists, so updates
                        // before layout move the matrix without drawing anything.
                        postInvalidate();
                    }
                }
            });
        }
        // Calling start again while running does not reset progress to 0.
        if (!mAnimator.isRunning()) {
            mAnimator.start();
        }
    }

    /**
     * Only cancels; the animator and its listener are kept so that start can run them again.
     */
    public void stop() {
        if (mAnimator != null && mAnimator.isRunning()) {
            mAnimator.cancel();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Cancelling here stops the endless animation from posting redraws to a view that is no
        // longer attached.
        if (mAnimator != null) {
            mAnimator.cancel();
        }
    }

}
