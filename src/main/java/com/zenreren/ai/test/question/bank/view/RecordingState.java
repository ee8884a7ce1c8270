/*
 * Draws a microphone level meter of seven stacked bars, widest at the top, lighting the lowest
 * bars up to the level given to setRate.
 */
package com.zenreren.ai.test.question.bank.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * 录音音量显示：自下而上共 MAX_RATE 格，音量等级越高点亮的格子越多
 */
public class RecordingState extends View {

    private static final int MAX_RATE = 7;

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mRect = new RectF();
    private int mRate;

    public RecordingState(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * 设置音量等级，超出 0~7 的值按边界处理
     */
    public void setRate(int rate) {
        mRate = Math.max(0, Math.min(MAX_RATE, rate));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        int height = getHeight() - getPaddingTop() - getPaddingBottom();
        if (width <= 0 || height <= 0) {
            return;
        }
        // Seven bars and six gaps share the height in 13 equal cells, and bar i sits 2i cells up
        // from the bottom. Example: height 130 gives cell 10, so bar 0 spans the bottom 10 pixels
        // and bar 6 reaches the top.
        float cell = height / (float) (MAX_RATE * 2 - 1);
        for (int i = 0; i < MAX_RATE; i++) {
            // 第 i 格的宽度随高度递增
            float barWidth = width * (i + 2) / (float) (MAX_RATE + 1);
            float bottom = getPaddingTop() + height - i * 2 * cell;
            float left = getPaddingLeft() + (width - barWidth) / 2;
            mRect.set(left, bottom - cell, left + barWidth, bottom);
            // Bars below mRate are white and the rest translucent white; rate 3 lights bars 0 to
            // 2.
            mPaint.setColor(i < mRate ? Color.WHITE : Color.parseColor("#66ffffff"));
            canvas.drawRoundRect(mRect, cell / 2, cell / 2, mPaint);
        }
    }
}
