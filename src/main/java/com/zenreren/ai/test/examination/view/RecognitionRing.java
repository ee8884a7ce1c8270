/*
 * Draws a circular progress ring: a full base circle plus a gradient arc that grows clockwise from
 * twelve o'clock as mFactor goes from 0 to 360. startAnimation drives that growth linearly over
 * one second and reports the end through OnPlayCompleteListener. reset empties the arc again.
 * Drawing uses a square of the view's smaller side, with the stroke kept inside the bounds.
 */
package com.zenreren.ai.test.examination.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.SweepGradient;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zenreren.ai.test.base.lib.Constant;

/**
 * 扫描框进度圆环
 */
public class RecognitionRing extends View {

    /**
     * 边框宽度
     */
    public static final float STROKE_WIDTH = Constant.DP * 4;

    /**
     * 颜色
     */
    private static final int COLOR_0 = Color.parseColor("#57d8fd");
    /**
     * COLOR_1 starts the gradient arc and COLOR_2 ends it; COLOR_0 paints the base circle and the
     * cover over the arc's start cap.
     */
    private static final int COLOR_1 = Color.parseColor("#e0ffd4");
    private static final int COLOR_2 = Color.parseColor("#18a900");

    /**
     * 动画
     */
    private ValueAnimator mAnimator;
    private float mFactor; // 0~360

    private Paint mPaint;
    /**
     * Only this view's drawing uses this width. RecognitionLayout insets its children by the
     * STROKE_WIDTH constant, so a different width here no longer lines up with them.
     */
    private float mStrokeWidth = STROKE_WIDTH;
    private RectF mOval;

    public interface OnPlayCompleteListener {
        void onPlayComplete();
    }

    private OnPlayCompleteListener mListener;

    public RecognitionRing(@NonNull Context context) {
        this(context, null);
    }

    public RecognitionRing(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RecognitionRing(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public RecognitionRing(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    private void init() {
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setDither(true);
    }

    public void setStrokeWidth(float strokeWidth) {
        mStrokeWidth = strokeWidth;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int width = getWidth();
        int height = getHeight();
        int size = width < height ? width : height;
        // Integer division: an odd size of 101 gives a radius of 50.
        float radius = size / 2;
        float strokeWidth = mStrokeWidth;
        float w = strokeWidth / 2;
        float r = size;
        float centre = r / 2;

        // 底层圆环
        mPaint.setShader(null);
        mPaint.setColor(COLOR_0);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(strokeWidth);
        // The radius is reduced by half the stroke so the stroke's outer edge touches the bounds.
        canvas.drawCircle(centre, centre, (radius - w), mPaint);

        // 圆环圆心旋转
        canvas.rotate(-90, centre, centre);

        // After the -90 degree rotation, angle 0 for both the arc and the gradient points to
        // twelve o'clock. The oval is reused between draws and inset by half a stroke.
        if (mOval == null) {
            mOval = new RectF();
        }
        mOval.left = w;
        mOval.top = w;
        mOval.right = r - w;
        mOval.bottom = r - w;

        // 梯度圆环
        SweepGradient sweepGradient = new SweepGradient(centre, centre, new int[]{COLOR_1, COLOR_2},
                new float[]{0, (mFactor) / 360f});
        // The gradient stops run from COLOR_1 at the start to COLOR_2 exactly at the arc's end. At
        // mFactor 180, for example, the whole colour change spans the right half. Round caps reach
        // past both ends of the arc.
        mPaint.setStrokeCap(Paint.Cap.ROUND);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(strokeWidth);
        mPaint.setShader(sweepGradient);
        canvas.drawArc(mOval, 0, mFactor, false, mPaint);

        // 绘制梯度圆环起点处的半圆
        if (0 < mFactor && mFactor < 360) {
            // The start cap reaches back into angles near 360, where the sweep gradient clamps to
            // COLOR_2. A half disc one pixel larger each way repaints that part in the base
            // colour. It is skipped at 0, where there is no arc, and at 360, where the arc is
            // closed.
            mPaint.setShader(null);
            mPaint.setStyle(Paint.Style.FILL);
            mPaint.setColor(COLOR_0);
            mOval.left = width - strokeWidth - 1;
            mOval.top = centre - w - 1;
            mOval.right = width + 1;
            mOval.bottom = centre + w + 1;
            // In the rotated canvas, angles 180 to 360 of this small oval are the half lying
            // counter-clockwise of the start point.
            canvas.drawArc(mOval, 180, 180, false, mPaint);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (mAnimator != null) {
            // Cancelling also delivers onAnimationEnd, so detaching mid-sweep still calls the
            // play-complete listener.
            mAnimator.cancel();
        }
    }

    public void startAnimation() {
        // Built once on first use; later calls reuse the same animator and listeners.
        if (mAnimator == null) {
            mAnimator = ObjectAnimator.ofFloat(0, 360);
            mAnimator.setDuration(1000);
            mAnimator.setInterpolator(new LinearInterpolator());
            mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    // Each frame stores the angle and requests a redraw.
                    mFactor = (float) animation.getAnimatedValue();
                    postInvalidate();
                }
            });
            mAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    if (mListener != null) {
                        mListener.onPlayComplete();
                    }
                }
            });
        }
        // A call during a sweep is ignored; after the sweep ends, start replays it from 0.
        if (!mAnimator.isRunning()) {
            mAnimator.start();
        }
    }

    @Override
    public void clearAnimation() {
        // As on detach, cancelling here still fires the play-complete listener.
        if (mAnimator != null) {
            mAnimator.cancel();
        }
    }

    public void reset() {
        // Only the drawn arc is emptied; a running animator is left alone.
        mFactor = 0;
        postInvalidate();
    }

    public void setPlayCompleteListener(OnPlayCompleteListener listener) {
        mListener = listener;
    }
}
