/*
 * Draws two line curves over shared axes: a reference curve in blue and an optional current curve
 * in orange. notifyData scans both point lists for the x range and the largest y, rounds the x
 * bounds to whole numbers and the y maximum up to tenths, stores them in fields and requests a
 * redraw. onDraw reads those fields to lay out the tick labels and to map every point into the
 * plotting box. Nothing is drawn until notifyData has received a non-null reference list.
 */
package com.zenreren.ai.test.teacher.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.CornerPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathEffect;
import android.util.AttributeSet;
import android.view.View;

import com.zenreren.ai.test.base.lib.Constant;
import com.zenreren.ai.test.teacher.bean.NormalDistribution;

import java.util.ArrayList;

/**
 * desc:正态分布走势图
 *
 */

public class DistributionView extends View {

    /**
     * One paint is shared by the axes, labels and both curves, so onDraw sets stroke width and
     * color again before each drawing step.
     */
    private Paint mPaint;
    private ArrayList<NormalDistribution> mStandardDistribution;
    private ArrayList<NormalDistribution> mNormalDistribution;
    //最小x坐标
    private double mMinXSize;
    //最大x坐标
    private double mMaxXSize;
    //最大y坐标
    private double mMaxYSize;


    public DistributionView(Context context) {
        this(context, null);
    }

    public DistributionView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DistributionView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setDither(true);
        mPaint.setStyle(Paint.Style.STROKE);
        //圆滑高次曲线处理
        PathEffect pe = new CornerPathEffect(200);

        // CornerPathEffect with radius 200 rounds every joint of a polyline, so the sampled points
        // render as a smooth curve; it also applies to the straight axis lines.
        mPaint.setPathEffect(pe);


    }

    /**
     * @param standardDistribution 标准值
     * @param normalDistribution   此时对应的值
     */
    public void notifyData(ArrayList<NormalDistribution> standardDistribution, ArrayList<NormalDistribution> normalDistribution) {
        // A null reference list leaves the earlier data and bounds in place and requests no
        // redraw.
        if (standardDistribution == null) {
            return;
        }

        mStandardDistribution = standardDistribution;
        mNormalDistribution = normalDistribution;
        // The bounds start at 0 rather than at the first point, so the x range always includes 0
        // and the y maximum is never negative; points with x from 2 to 5 give a range of 0 to 5.
        mMinXSize = 0;
        mMaxXSize = 0;
        mMaxYSize = 0;
        for (int i = 0; i < standardDistribution.size(); i++) {
            NormalDistribution item = standardDistribution.get(i);
            double x = item.getX();
            double y = item.getY();
            if (mMinXSize > x) {
                mMinXSize = x;
            }
            if (mMaxXSize < x) {
                mMaxXSize = x;
            }

            if (mMaxYSize < y) {
                mMaxYSize = y;
            }
        }
        // The current list is optional; when present, its points widen the same bounds so both
        // curves fit on one scale.
        if (normalDistribution != null) {
            for (int i = 0; i < normalDistribution.size(); i++) {
                NormalDistribution item = normalDistribution.get(i);
                double x = item.getX();
                double y = item.getY();
                if (mMinXSize > x) {
                    mMinXSize = x;
                }
                if (mMaxXSize < x) {
                    mMaxXSize = x;
                }
                if (mMaxYSize < y) {
                    mMaxYSize = y;
                }
            }
        }

        // Whole-number x bounds let the axis labels be integers, for example a minimum of -2.5
        // becomes -3 and a maximum of 3.2 becomes 4.
        if (mMinXSize > 0) {
            mMinXSize = Math.ceil(mMinXSize);
        } else {
            mMinXSize = Math.floor(mMinXSize);
        }

        if (mMaxXSize > 0) {
            mMaxXSize = Math.ceil(mMaxXSize);
        } else {
            mMaxXSize = Math.floor(mMaxXSize);
        }
        // Rounding up to one decimal sets the tick count, for example 0.43 becomes 0.5, which
        // gives five y ticks of 0.1 in onDraw.
        mMaxYSize = Math.ceil(mMaxYSize * 10) / 10;


        // postInvalidate schedules onDraw and may be called from a thread other than the UI
        // thread.
        postInvalidate();

    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mStandardDistribution == null) {
            return;
        }
        int width = getWidth();
        int height = getHeight();
        //文字基准尺寸
        float textSize = 10 * Constant.SP;
        mPaint.setTextSize(textSize);
        Paint.FontMetricsInt fm = mPaint.getFontMetricsInt();
        // ascent is negative, so this offset is the distance from the text's vertical middle to
        // its baseline, which centers each label on the y passed to drawText.
        float offset = -fm.ascent - (-fm.ascent + fm.descent) / 2;
        // The margins leave room for labels: the width of "0.00" on the left for y labels, 1.5
        // text heights below for x labels, half a text height above, and half the left margin on
        // the right so the last x label is not cut off.
        float leftBlock = mPaint.measureText("0.00");
        float downBlock = 1.5f * textSize;
        float upBlock = textSize / 2.0f;
        float rightBlock = width - leftBlock / 2.0f;
        float down = height - downBlock;
        float up = upBlock;
        float left = leftBlock;
        float right = rightBlock;

        float xStep;//x 轴方向步长
        float yStep;//y 轴方向步长
        //绘制坐标轴
        mPaint.setStrokeWidth(1 * Constant.DP);
        mPaint.setColor(Color.parseColor("#979797"));
        //y轴
        canvas.drawLine(left, up, left, down, mPaint);
        //x轴
        canvas.drawLine(left, down, right, down, mPaint);


        //绘制具体刻度
        mPaint.setStrokeWidth(0);
        mPaint.setColor(Color.parseColor("#616161"));

        float length = 0;
        float yLength = (height - downBlock - upBlock);
        // One y tick per 0.1 of range; with mMaxYSize 0.5 there are 5 ticks labelled 0.1 to 0.5,
        // and a maximum of 0 gives no ticks.
        int ySize = (int) (mMaxYSize * 10);
        //y轴刻度
        yStep = yLength / ySize;
        //文字居中
        for (int i = 1; i <= ySize; i++) {
            float yy = i;
            canvas.drawText(String.valueOf(yy / 10), leftBlock - length, down - yy * yStep + offset, mPaint);
        }
        // There is one integer x label from min to max inclusive; a range of -3 to 4 gives xSize
        // 7, so 8 labels spaced xLength / 7 apart.
        float xLength = (right - left);
        int xSize = (int) (mMaxXSize - mMinXSize);
        //x轴刻度
        xStep = xLength / (xSize + 1 - 1);
        float xx = height - (downBlock / 2.0f);
        for (int i = 0; i < xSize + 1; i++) {
            String xText = String.valueOf(((int) mMinXSize + i));
            // Each label is centered on its tick by moving it left by half its measured width.
            canvas.drawText(xText, left + i * xStep - mPaint.measureText(xText) / 2.0f, xx + offset, mPaint);
        }


        mPaint.setStrokeWidth(1.5f * Constant.DP);
        int standardSize = mStandardDistribution.size();
        float px[] = new float[standardSize];
        float py[] = new float[standardSize];
        for (int i = 0; i < standardSize; i++) {
            NormalDistribution value = mStandardDistribution.get(i);
            double valueX = value.getX();
            double valueY = value.getY();
            // The mapping is linear: x at mMinXSize lands on the y axis and at mMaxXSize on the
            // right end; y of 0 lands on the x axis and mMaxYSize on the top. With a range of -3
            // to 4, x = 0 sits 3/7 of the way across.
            double tx = (valueX - mMinXSize) / (mMaxXSize - mMinXSize);
            px[i] = leftBlock + (float) (tx * xLength);
            py[i] = down - (float) ((valueY / mMaxYSize) * yLength);
        }

        // Points are joined in list order, so the list must be sorted by x for the line to read as
        // a curve.
        Path path = new Path();
        if (standardSize > 0) {
            path.moveTo(px[0], py[0]);
        }
        for (int i = 1; i < standardSize; i++) {
            path.lineTo(px[i], py[i]);
        }
        mPaint.setColor(Color.parseColor("#11aeed"));
        canvas.drawPath(path, mPaint);
        // Without a current list only the reference curve is drawn.
        if (mNormalDistribution == null) {
            return;
        }

        int normalSize = mNormalDistribution.size();
        float px2[] = new float[normalSize];
        float py2[] = new float[normalSize];
        for (int i = 0; i < normalSize; i++) {
            NormalDistribution value = mNormalDistribution.get(i);
            double valueX = value.getX();
            double valueY = value.getY();
            double tx = (valueX - mMinXSize) / (mMaxXSize - mMinXSize);
            px2[i] = leftBlock + (float) (tx * xLength);
            py2[i] = down - (float) ((valueY / mMaxYSize) * yLength);
        }
        // The path is reset so the second curve reuses the same object without the first curve's
        // segments.
        path.reset();
        if (normalSize > 0) {
            path.moveTo(px2[0], py2[0]);
        }
        for (int i = 1; i < normalSize; i++) {
            path.lineTo(px2[i], py2[i]);
        }
        mPaint.setColor(Color.parseColor("#f0902e"));
        canvas.drawPath(path, mPaint);


    }
}
