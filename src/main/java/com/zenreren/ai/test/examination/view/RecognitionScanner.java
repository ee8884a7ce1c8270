/*
 * Slides a scanner image down the circular preview again and again, one second per pass. Its
 * horizontal scale narrows the image toward the top and bottom of the circle, reaching full width
 * halfway down. setData must supply a positive circle size before startAnimation. clearAnimation
 * hides the image and stops it.
 */
package com.zenreren.ai.test.examination.view;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;

import androidx.appcompat.widget.AppCompatImageView;

import com.zenreren.ai.test.examination.R;

/**
 * 扫描动画图标
 */
public class RecognitionScanner extends AppCompatImageView {

    /**
     * 扫描动画的尺寸
     */
    private int mSize;

    /**
     * 动画器
     */
    private ValueAnimator mAnimator;

    public RecognitionScanner(Context context) {
        this(context, null);
    }

    public RecognitionScanner(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RecognitionScanner(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setScaleType(ImageView.ScaleType.CENTER_CROP);
        setImageResource(R.mipmap.ai_exam_ready_scanner);
        // Starts hidden; it is shown only while animating.
        setVisibility(View.INVISIBLE);
    }

    public void setData(int size) {
        mSize = size;
    }

    /**
     * 开始扫描动画
     */
    public void startAnimation() {
        if (mAnimator == null) {
            mAnimator = ObjectAnimator.ofFloat(0, 1);
            mAnimator.setDuration(1000);
            mAnimator.setRepeatCount(ValueAnimator.INFINITE);
            mAnimator.setRepeatMode(ValueAnimator.RESTART);
            mAnimator.setInterpolator(new LinearInterpolator());
            mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float ratio = (float) animation.getAnimatedValue();
                    // Travels from the top edge down to mSize minus its own height.
                    float v = (mSize - getHeight()) * ratio;
                    setTranslationY(v);
                    float r = mSize / 2f;
                    // x is the distance from the circle's middle height, and the scale is the
                    // chord's half-width y divided by r. At ratio 0.25, x is 0.5r, y is about
                    // 0.866r and the scale is 0.866. At ratio 0 or 1 the scale is 0.
                    float x = (ratio < 0.5f ? 0.5f - ratio : ratio - 0.5f) / 0.5f * r;
                    float y = (float) Math.sqrt(r * r - x * x);
                    setScaleX(y / r);
                }
            });
        }
        if (!mAnimator.isRunning()) {
            // Made visible only when a new run starts, so repeated calls while running change
            // nothing.
            setVisibility(View.VISIBLE);
            mAnimator.start();
        }
    }

    /**
     * 清除扫描动画
     */
    @Override
    public void clearAnimation() {
        if (mAnimator != null) {
            setVisibility(View.INVISIBLE);
            mAnimator.cancel();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (mAnimator != null) {
            mAnimator.cancel();
        }
    }
}
