/*
 * Draws an answer-sheet button that scales to the view's own size. It draws a white stroked page
 * outline with two columns of short lines, and a circular badge in the bottom-right corner with a
 * loop rising from its top. Inside the badge sit a filled dot whose colour depends on progress and
 * a needle that grows upward from the dot's centre. All geometry is recomputed in onDraw from a 36
 * by 36 grid over the view, using one Paint that is reconfigured between steps. setProgress clamps
 * the value to 0..1 and schedules a redraw, and it is the only way state reaches onDraw.
 */
package com.zenreren.ai.test.examination.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.CornerPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.zenreren.ai.test.base.lib.Constant;

/**
 * 答题卡按钮
 */
public class CatalogView extends View {

    private static final int COLOR = Color.parseColor("#ff9900");
    private static final int COLOR_F = Color.parseColor("#00FF7F");

    private Path mPath;
    private Paint mPaint;
    private RectF mRectRound;

    private float mProgress;

    public CatalogView(Context context) {
        this(context, null);
    }

    public CatalogView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CatalogView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public CatalogView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    private void init() {
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setDither(true);
        // The corner effect rounds every joint of the paths and lines drawn with this paint, using
        // a radius of two Constant.DP units.
        CornerPathEffect cpe = new CornerPathEffect(Constant.DP * 2);
        mPaint.setPathEffect(cpe);

        mPath = new Path();
        mRectRound = new RectF();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        final int width = getWidth();
        final int height = getHeight();
        final float w = width;
        final float h = height;
        //等分为36份
        final float factor_x = w / 36;
        final float factor_y = h / 36;
        // factor is the smaller of the two grid units, so strokes and insets stay in proportion on
        // a non-square view; e.g. 360x180 px gives factor_x 10, factor_y 5, factor 5 and a 10 px
        // stroke.
        final float factor = Math.min(factor_x, factor_y);
        final float strokeWidth = 2 * factor;
        //1. 绘制路径，第1个矩形
        mPath.reset();
        //(24,1)
        mPath.moveTo(factor_x * 24 - factor, factor_y);
        //(1,1)
        mPath.lineTo(factor, factor_y);
        //(1,36)
        mPath.lineTo(factor, factor_y * 36 - factor);
        //(22,36)
        mPath.lineTo(factor_x * 22 - factor, factor_y * 36 - factor);
        mPaint.setColor(Color.WHITE);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(strokeWidth);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
        canvas.drawPath(mPath, mPaint);
        //2.第2个矩形，利用直线
        final float ox1 = 6 * factor_x + factor;
        final float ox1_dest = 14 * factor_x - factor;
        final float ox2 = ox1 + 3 * factor_x;
        final float ox2_dest = ox1_dest + 3 * factor_x;
        // There are six rows, at y = 6, 11, 16, 21, 26 and 31 grid units, each with a left and a
        // right dash; the round caps extend both ends by half the stroke.
        for (int i = 0; i < 6; i++) {
            float oy = 6 * factor_y + 5 * i * factor_y;
            canvas.drawLine(ox1, oy, ox2 - factor, oy, mPaint);
            canvas.drawLine(ox1_dest, oy, ox2_dest - factor, oy, mPaint);
        }
        //3，圆的外框，使用弧线
        //使用圆形 15*factor
        mRectRound.left = w - (15 * factor) + factor;
        mRectRound.top = h - (15 * factor) + factor;
        mRectRound.right = w - factor;
        mRectRound.bottom = h - factor;
        //半径7.5*factor
        //扇形是在 底部，夹角的角度
        double cos = (3 * factor) / (7.5f * factor - factor);
        float angle = (float) Math.toDegrees(Math.acos(cos));
        mPath.reset();
        mPath.addArc(mRectRound, -angle, angle * 2 + 180);

        //勾在扇形开始处（退90度），开始点的坐标
        float x2 = (float) Math.sqrt((7.5f * factor - factor) * (7.5f * factor - factor) - (3 * factor) * (3 * factor));
        float checkLeftX = (w - 7.5f * factor) - (3 * factor);
        float checkLeftY = (h - 7.5f * factor) - x2;
        float checkBottomY = 6 * factor / 2;
        //left
        mPath.moveTo(checkLeftX, checkLeftY);
        mPath.lineTo(checkLeftX, checkBottomY);
        mRectRound.left = (w - 7.5f * factor) - 3 * factor;
        mRectRound.top = 1 * factor;
        mRectRound.right = (w - 7.5f * factor) + 3 * factor;
        mRectRound.bottom = 6 * factor;
        mPath.addArc(mRectRound, 180, 180);
        //right
        mPath.moveTo((w - 7.5f * factor) + 3 * factor, checkBottomY);
        mPath.lineTo((w - 7.5f * factor) + 3 * factor, checkLeftY);

        // close acts only on the last contour, the right-hand line.
        mPath.close();
        canvas.drawPath(mPath, mPaint);
        //4.绘制圆
        if (mProgress < 1) {
            mPaint.setColor(COLOR);
        } else {
            mPaint.setColor(COLOR_F);
        }
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setStrokeWidth(strokeWidth);
        final float radius = 7 * factor / 2;
        canvas.drawCircle(w - 7.5f * factor, h - 7.5f * factor, radius, mPaint);
        //5.画内部的线
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(strokeWidth);
        final float stopLen = 4 * factor;
        final float startX = w - 7.5f * factor;
        final float startY = h - 7.5f * factor;
        float stopY = startY - radius;
        // The needle starts at the dot's top edge and moves linearly toward y = 4*factor as
        // progress goes from 0 to 1; with factor 5 the top edge is at 125, so progress 0.5 gives
        // 125 - (125 - 20)*0.5 = 72.5.
        stopY = stopY - (stopY - stopLen) * mProgress;
        if (mProgress > 0) {
            canvas.drawLine(startX, startY, startX, stopY, mPaint);
        }
    }

    /**
     * Out-of-range values are clamped to 0..1, and postInvalidate lets callers use this off the UI
     * thread.
     */
    public void setProgress(float progress) {
        if (progress < 0) {
            progress = 0;
        }
        if (progress > 1) {
            progress = 1;
        }
        mProgress = progress;
        postInvalidate();
    }
}
