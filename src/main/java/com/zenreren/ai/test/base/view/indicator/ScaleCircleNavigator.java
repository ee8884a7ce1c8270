/*
 * Draws one dot per page in a centered horizontal row. Each entry of mScales sets that dot's
 * radius, between mMinRadius and mMaxRadius, and its color, between the normal and selected
 * colors. onPageScrolled splits the scale between the current page and the next one as the pager
 * moves, and onPageSelected snaps it to the chosen page. setCircleCount must be called to size
 * mScales before any dots appear. A tap that stays within touch slop is mapped back to a dot
 * index.
 */
package com.zenreren.ai.test.base.view.indicator;

import android.animation.ArgbEvaluator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

/**
 * 圆点导航器：每页一个圆点，当前页的圆点放大并显示选中颜色，翻页时大小和颜色随滑动渐变。
 * 点击圆点时通过OnCircleClickListener回调其索引。
 */
public class ScaleCircleNavigator extends View {

    private int mMinRadius;
    private int mMaxRadius;
    private int mCircleSpacing;
    private int mNormalCircleColor = Color.LTGRAY;
    private int mSelectedCircleColor = Color.GRAY;

    private int mCircleCount;
    private int mCurrentIndex;
    /**
     * 每个圆点的放大程度，0为普通，1为选中
     */
    private float[] mScales = new float[0];

    private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ArgbEvaluator mArgbEvaluator = new ArgbEvaluator();

    private OnCircleClickListener mCircleClickListener;
    private float mDownX;
    private float mDownY;
    private int mTouchSlop;

    public ScaleCircleNavigator(Context context) {
        super(context);
        float density = context.getResources().getDisplayMetrics().density;
        // Converts dp to pixels with rounding. At density 2 the radii are 6 and 10 px and the
        // spacing is 20 px.
        mMinRadius = (int) (3 * density + 0.5f);
        mMaxRadius = (int) (5 * density + 0.5f);
        mCircleSpacing = (int) (10 * density + 0.5f);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mPaint.setStyle(Paint.Style.FILL);
    }

    public void setCircleCount(int count) {
        mCircleCount = Math.max(0, count);
        // The scale array is rebuilt with zeros each time, so any scroll progress in flight is
        // lost.
        mScales = new float[mCircleCount];
        // An out-of-range current index falls back to the first dot, so whenever there are dots,
        // one of them is selected.
        if (mCurrentIndex >= mCircleCount) {
            mCurrentIndex = 0;
        }
        if (mCircleCount > 0) {
            mScales[mCurrentIndex] = 1f;
        }
        requestLayout();
        invalidate();
    }

    public void setNormalCircleColor(int color) {
        mNormalCircleColor = color;
        invalidate();
    }

    public void setSelectedCircleColor(int color) {
        mSelectedCircleColor = color;
        invalidate();
    }

    public void setCircleClickListener(OnCircleClickListener listener) {
        mCircleClickListener = listener;
    }

    void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (mCircleCount == 0) {
            return;
        }
        for (int i = 0; i < mCircleCount; i++) {
            mScales[i] = 0f;
        }
        if (position >= 0 && position < mCircleCount) {
            // Every dot was reset to 0 just above. For position 2 at offset 0.25, dot 2 gets 0.75
            // and dot 3 gets 0.25, so the current dot shrinks as the next one grows.
            mScales[position] = 1f - positionOffset;
        }
        // On the last page there is no next dot, hence the bounds check.
        if (position + 1 >= 0 && position + 1 < mCircleCount) {
            mScales[position + 1] = positionOffset;
        }
        invalidate();
    }

    void onPageSelected(int position) {
        // Out-of-range positions are ignored, and that covers every call made while the count is
        // zero.
        if (position < 0 || position >= mCircleCount) {
            return;
        }
        mCurrentIndex = position;
        for (int i = 0; i < mCircleCount; i++) {
            mScales[i] = i == position ? 1f : 0f;
        }
        invalidate();
    }

    private int getContentWidth() {
        if (mCircleCount == 0) {
            return 0;
        }
        // Each dot reserves its full maximum diameter, so the row's width never changes while dots
        // scale. For example, 4 dots at radius 10 with spacing 20 need 4*20 + 3*20 = 140 px.
        return mCircleCount * mMaxRadius * 2 + (mCircleCount - 1) * mCircleSpacing;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = getContentWidth() + getPaddingLeft() + getPaddingRight();
        int height = mMaxRadius * 2 + getPaddingTop() + getPaddingBottom();
        // resolveSize honours an exact or at-most size from the parent and uses the content size
        // when the spec is unspecified.
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    /**
     * 第index个圆点的圆心横坐标，整组圆点水平居中
     */
    private float getCircleX(int index) {
        int available = getWidth() - getPaddingLeft() - getPaddingRight();
        // Half of the leftover width goes before the row. With width 200, no padding and content
        // 140, the first center is at 30 + 10 = 40, and each later center is 40 px further right.
        float start = getPaddingLeft() + (available - getContentWidth()) / 2f;
        return start + mMaxRadius + index * (mMaxRadius * 2 + mCircleSpacing);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float centerY = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        for (int i = 0; i < mCircleCount; i++) {
            // A scale of 0 draws the normal color at the minimum radius, and 1 draws the selected
            // color at the maximum radius. Values in between interpolate both linearly.
            float scale = mScales[i];
            float radius = mMinRadius + (mMaxRadius - mMinRadius) * scale;
            mPaint.setColor((Integer) mArgbEvaluator.evaluate(scale, mNormalCircleColor, mSelectedCircleColor));
            canvas.drawCircle(getCircleX(i), centerY, radius, mPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mCircleClickListener == null || mCircleCount == 0) {
            // Without a listener or without dots, touches fall through to the default View
            // handling.
            return super.onTouchEvent(event);
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = event.getX();
                mDownY = event.getY();
                // DOWN must be consumed, or the matching UP is never delivered here.
                return true;
            case MotionEvent.ACTION_UP:
                if (Math.abs(event.getX() - mDownX) <= mTouchSlop && Math.abs(event.getY() - mDownY) <= mTouchSlop) {
                    // 找到离点击位置最近的圆点，点在圆点所占的区间内才算点中
                    float half = mMaxRadius + mCircleSpacing / 2f;
                    // Each dot's hit range covers its maximum radius plus half the spacing on each
                    // side. Neighbouring ranges therefore meet, and the first match wins.
                    for (int i = 0; i < mCircleCount; i++) {
                        if (Math.abs(event.getX() - getCircleX(i)) <= half) {
                            mCircleClickListener.onClick(i);
                            break;
                        }
                    }
                }
                return true;
            default:
                return true;
        }
    }

    public interface OnCircleClickListener {
        void onClick(int index);
    }
}
