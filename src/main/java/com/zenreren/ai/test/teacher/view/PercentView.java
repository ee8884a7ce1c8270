/*
 * Draws a pie chart in which each non-zero share is a wedge in its own color, starting at twelve
 * o'clock and running clockwise. Each later wedge uses a slightly smaller radius around the same
 * center. notifyData stores the fractions, builds percentage labels whose total is forced to 100,
 * requests a redraw and returns the labels with "%" for the caller; onDraw reads both arrays.
 * onMeasure makes the view square when its height is not fixed.
 */
package com.zenreren.ai.test.teacher.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.zenreren.ai.test.base.lib.Constant;
import com.zenreren.ai.test.base.lib.Util;

/**
 * desc:百分比扇形单独视图
 
 */

public class PercentView extends View {
    private RectF mOval;
    private Paint mPaint;
    /**
     * The wedge for share i uses color i, so the shares must line up by index with this palette.
     */
    private int[] mColor = {Color.parseColor("#13b1ec"),
            Color.parseColor("#38b530"),
            Color.parseColor("#1ce7e0"),
            Color.parseColor("#fbaa36"),
            Color.parseColor("#f85958"),
    };

    //百分比所占比例
    private float[] mPercent = {0.25f, 0.2f, 0.15f, 0.2f, 0.2f};
    //百分比数值
    private String[] mPercentString = {"25%", "20%", "10%", "15%", "20%", "20%"};
    //基数
    private static final int TOTAL = 360;
    //内扇形外扇形差值比例
    private static final float FACTOR = 0.08f;

    public PercentView(Context context) {
        this(context, null);
    }

    public PercentView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PercentView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setDither(true);
        mPaint.setStyle(Paint.Style.FILL);
        mOval = new RectF();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int wmode = MeasureSpec.getMode(widthMeasureSpec);
        int wsize = MeasureSpec.getSize(widthMeasureSpec);
        int hmode = MeasureSpec.getMode(heightMeasureSpec);
        // A width given as AT_MOST is treated as exact, and an AT_MOST or UNSPECIFIED height is
        // replaced by that width, which makes the view square.
        int wspec = wmode == MeasureSpec.AT_MOST ? MeasureSpec.makeMeasureSpec(wsize, MeasureSpec.EXACTLY) : widthMeasureSpec;
        int hspec = (hmode == MeasureSpec.AT_MOST || hmode == MeasureSpec.UNSPECIFIED) ? MeasureSpec.makeMeasureSpec(wsize, MeasureSpec.EXACTLY) : heightMeasureSpec;
        super.onMeasure(wspec, hspec);
    }

    public String[] notifyData(float[] percent) {
        // The array is kept by reference and read again in every onDraw.
        mPercent = percent;
        int size = percent.length;
        float curTotal = 0f;
        int index = 0;
        float curMax = 0f;
        mPercentString = new String[size];
        for (int i = 0; i < size; i++) {
            // A zero share gets no label; it stays null and becomes "0%" in the returned array.
            if (percent[i] == 0) {
                continue;
            }
            mPercentString[i] = Util.format1point(percent[i] * 100);

            // The label is parsed back, so the total uses the same rounded values that are shown.
            curMax = Float.parseFloat(mPercentString[i]);
            curTotal += curMax;
            index = i;
        }
        // The rounded labels may not add up to 100, so the whole difference goes to the last
        // non-zero share; three shares shown as 33.3 add about 0.1 to the last one. When every
        // share is zero, nothing is adjusted.
        if (curTotal > 100) {
            mPercentString[index] = Util.format1point(curMax - (curTotal - 100));
        } else if (curTotal > 0 && curTotal < 100) {
            mPercentString[index] = Util.format1point(curMax + (100 - curTotal));
        }

        postInvalidate();
        // The result has one entry per input share, in the same order.
        String result[] = new String[size];
        for (int i = 0; i < size; i++) {
            String s = mPercentString[i];
            if (s == null) {
                result[i] = "0%";
            } else {
                result[i] = s.concat("%");
            }
        }
        return result;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mPercent == null) {
            return;
        }
        float width = getWidth();
        float height = getHeight();
        float sweepAngle;//扇形角度
        // drawArc measures angles clockwise from three o'clock, so -90 puts the first wedge's
        // start at twelve o'clock.
        float startAngle = -TOTAL / 4;//开始的角度，以三点钟为基准

        // The diameter is the shorter side, and the pie sits in the top-left square with its
        // center at (r, r).
        if (width >= height) {
            width = height;
        }

        float r = width / 2;
        // Every drawn wedge shrinks by 8% of r from the previous one, so the third non-zero wedge
        // has radius 0.84 r.
        float diffR = FACTOR * r;
        int count = -1;
        mPaint.setTextSize(10 * Constant.SP);
        Paint.FontMetricsInt fm = mPaint.getFontMetricsInt();
        float offset = -fm.ascent - (-fm.ascent + fm.descent) / 2;
        for (int i = 0; i < mPercent.length; i++) {
            if (mPercent[i] == 0) {
                continue;
            }
            sweepAngle = mPercent[i] * TOTAL;
            float endAngle = sweepAngle + startAngle;
            count++;
            //每个扇形依次缩小半径，圆心不变
            float curR = r - count * diffR;
            mOval.left = r - curR;
            mOval.top = r - curR;
            mOval.right = r + curR;
            mOval.bottom = r + curR;
            mPaint.setColor(mColor[i]);
            canvas.drawArc(mOval, startAngle, sweepAngle, true, mPaint);
            // Only wedges of at least 30 degrees, about 8.3% of the circle, get a label, so that
            // the text fits.
            if (sweepAngle >= 30) {
                //绘制文字
                float rt = curR / 3 * 2;
                float indexAngle = startAngle + sweepAngle / 2;
                double rAngle = Math.PI * indexAngle / 180;//换算成弧度
                double cos = Math.cos(rAngle);
                double sin = Math.sin(rAngle);
                String text = mPercentString[i].concat("%");
                float px = (float) (rt * cos) + r - mPaint.measureText(text) / 2.0f;
                float py = (float) (rt * sin) + r + offset;
                // A single wedge covering the full circle has no meaningful middle angle, so its
                // label goes at the center.
                if (sweepAngle == 360f) {
                    px = r - mPaint.measureText(text) / 2.0f;
                    py = r + offset;
                }
                mPaint.setColor(Color.WHITE);
                canvas.drawText(text, px, py, mPaint);
            }
            startAngle = endAngle;
        }

    }
}
