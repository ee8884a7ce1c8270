/*
 * Draws a square ring that is either a plain still ring or, while its animator runs, a rotating
 * ring. The rotating ring has a gradient stroke and round dots at both ends. startAnimation drives
 * a 0 to 360 degree angle that onDraw reads to rotate the canvas. clearAnimation and detaching
 * from the window cancel the animator, and the next draw falls back to the still ring.
 */
package com.zenreren.ai.test.student.view;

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

//会旋转的空心圆
public class HelperView extends View {
    private static final int COLOR_1 = Color.parseColor("#91d391");
    private static final int COLOR_2 = Color.parseColor("#eedee3e6");
    private static final int COLOR_0 = 0xFFFFFFFF;

    private Paint mPaint, mBgPaint;
    private RectF mOval;

    private SweepGradient mSg1, mSg2;

    private ValueAnimator mAnimator;
    /**
     * Current rotation in degrees, 0 to 360, written by the animator's update listener.
     */
    private float mFactor = 0;

    public HelperView(Context context) {
        this(context, null);
    }

    public HelperView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HelperView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public HelperView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    private void init() {
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setDither(true);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int width = getWidth();
        int height = getHeight();

        //取最小值，保证为正圆
        if (width < height)
            height = width;

        // height / 2 is integer division before widening, so a height of 101 gives radius 50.
        float radius = height / 2;
        float r1 = 4 * Constant.DP;
        // Half the stroke width: insetting the arc by this much keeps the 4dp stroke inside the
        // view bounds.
        float r2 = r1 / 2;
        float centreX = height / 2f;
        float centreY = height / 2f;

        if (mAnimator != null && mAnimator.isRunning()) {
            // Rotating the whole canvas about the centre spins the arcs and end dots together by
            // the animated angle.
            canvas.rotate(mFactor, centreX, centreY);

            if (mOval == null) {
                mOval = new RectF();
            }

            mOval.left = r2;
            mOval.top = r2;
            mOval.right = height - r2;
            mOval.bottom = height - r2;

            if (mSg1 == null) {
                // Each half of the ring gets its own gradient: mSg1 fades from COLOR_0 to COLOR_1
                // over the first half of the sweep, mSg2 over the second. Both are created once,
                // centred from the first animated draw.
                mSg1 = new SweepGradient(centreX, centreY, new int[]{COLOR_0, COLOR_1}, new float[]{0f, 0.5f});
            }
            if (mSg2 == null) {
                mSg2 = new SweepGradient(centreX, centreY, new int[]{COLOR_0, COLOR_1}, new float[]{0.5f, 1.0f});
            }

            mPaint.setStyle(Paint.Style.STROKE);
            mPaint.setStrokeWidth(r1);

            mPaint.setShader(mSg1);
            canvas.drawArc(mOval, 0f, 180f, false, mPaint);
            mPaint.setShader(mSg2);
            canvas.drawArc(mOval, 180f, 180f, false, mPaint);

            mPaint.setShader(null);
            mPaint.setStyle(Paint.Style.FILL);
            mPaint.setColor(COLOR_1);

            // Filled dots of radius r2 sit at the 180 and 0 degree points, where the two arcs
            // meet, at x = r2 and x = height - r2 on the centre line.
            canvas.drawCircle(r2, centreX, r2, mPaint);
            canvas.drawCircle(height - r2, centreX, r2, mPaint);
        } else {
            mPaint.setShader(null);
            mPaint.setColor(COLOR_2);
            mPaint.setStyle(Paint.Style.STROKE);
            mPaint.setStrokeWidth(r1);

            // The still ring uses radius - r2 so its stroke also stays inside the bounds.
            canvas.drawCircle(centreX, centreY, radius - r2, mPaint);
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
            // Runs a linear angle from 0 to 360 every 3000 ms, repeating forever, which gives 120
            // degrees per second.
            mAnimator = ObjectAnimator.ofFloat(0f, 360f);
            mAnimator.setDuration(3000);
            mAnimator.setRepeatCount(ValueAnimator.INFINITE);
            mAnimator.setRepeatMode(ValueAnimator.RESTART);
            mAnimator.setInterpolator(new LinearInterpolator());
            mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    mFactor = (float) animation.getAnimatedValue();
                    // postInvalidate requests a redraw with the new angle.
                    postInvalidate();
                }
            });
        }

        //动画还在运行，则不需要再执行
        if (mAnimator.isRunning())
            return;

        mAnimator.start();
    }

    @Override
    public void clearAnimation() {
        // Cancelling stops isRunning(), so onDraw draws the still ring again.
        if (mAnimator != null) {
            mAnimator.cancel();
        }
    }
}
