/*
 * Draws a spinning loading ring, but only while its animator runs. startAnimation creates, once,
 * an endless linear animator from 0 to 360; each update stores the angle and requests a redraw,
 * and onDraw rotates the canvas by that angle before stroking the ring. Cancelling the animator
 * through clearAnimation or by detaching from the window makes later draws render nothing, because
 * onDraw checks isRunning. The ring fits the smaller side of the view and is anchored at the
 * top-left.
 */
package com.zenreren.ai.test.examination.view;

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

import com.zenreren.ai.test.base.lib.Constant;

public class CheckView extends View {

    private static final int COLOR_0 = Color.WHITE;
    private static final int COLOR_1 = Color.parseColor("#24cc54");
    private static final int COLOR_2 = Color.parseColor("#ecefed");

    private Paint paint;

    private RectF mOval;

    private SweepGradient mSg1;
    private SweepGradient mSg2;

    private ValueAnimator mAnimator;
    private float mFactor;

    public CheckView(Context context) {
        this(context, null);
    }

    public CheckView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CheckView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public CheckView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    private void init() {
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setDither(true);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mAnimator != null && mAnimator.isRunning()) {
            final int width = getWidth();
            final int height = getHeight();
            // Using the smaller side keeps the ring circular, and the oval is inset by half the
            // stroke so the stroke is not cut off at the edges.
            final int realWidth = width < height ? width : height;
            final float strokeWidth = 2 * Constant.DP;
            final float _sw_2 = strokeWidth / 2;//stroke / 2
            float cen = realWidth / 2f;
            canvas.rotate(mFactor, cen, cen);
            if (mOval == null) {
                mOval = new RectF();
            }
            mOval.left = _sw_2;
            mOval.top = _sw_2;
            mOval.right = realWidth - _sw_2;
            mOval.bottom = realWidth - _sw_2;
            // The gradients are built once, using the centre from the first running frame, and are
            // reused on every later frame.
            if (mSg1 == null) {
                // Each half of the ring has its own gradient: mSg1 fades from COLOR_0 at 0 degrees
                // to COLOR_1 at 180, and mSg2 from COLOR_0 at 180 to COLOR_1 at 360, so each
                // half-arc brightens toward its end.
                mSg1 = new SweepGradient(cen, cen, new int[]{COLOR_0, COLOR_1}, new float[]{0, 0.5f});
            }

            if (mSg2 == null) {
                mSg2 = new SweepGradient(cen, cen, new int[]{COLOR_0, COLOR_1}, new float[]{0.5f, 1.0f});
            }
            //1.先绘制圆弧
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(strokeWidth);
            paint.setShader(mSg1);
            canvas.drawArc(mOval, 0, 180, false, paint);
            paint.setShader(mSg2);
            canvas.drawArc(mOval, 180, 180, false, paint);
            //2.绘制两个圆点
            paint.setShader(null);
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(COLOR_1);
            canvas.drawCircle(_sw_2, cen, _sw_2, paint);
            canvas.drawCircle(realWidth - _sw_2, cen, _sw_2, paint);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (mAnimator != null) {
            mAnimator.cancel();
        }
    }

    public void startAnimation() {
        if (mAnimator == null) {
            // The ring turns 360 degrees every 3 seconds and restarts without reversing; the
            // linear interpolator keeps the rotation speed constant.
            mAnimator = ObjectAnimator.ofFloat(0, 360);
            mAnimator.setDuration(3 * 1000);
            mAnimator.setRepeatCount(ValueAnimator.INFINITE);
            mAnimator.setRepeatMode(ValueAnimator.RESTART);
            mAnimator.setInterpolator(new LinearInterpolator());
            mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    mFactor = (float) animation.getAnimatedValue();
                    postInvalidate();
                }
            });
        }
        // A call made while the animator is running does nothing, and after a cancel the same
        // animator is started again.
        if (!mAnimator.isRunning()) {
            mAnimator.start();
        }
    }

    @Override
    public void clearAnimation() {
        if (mAnimator != null) {
            mAnimator.cancel();
        }
    }


}
