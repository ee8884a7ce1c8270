/*
 * Draws a horizontal progress bar: a grey fill across the whole view, then a left-to-right
 * gradient over the fraction mProgress of the width. notifyProgress clamps that fraction and
 * schedules the redraw that onDraw performs.
 */
package com.zenreren.ai.test.examination.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

public class WaitProgressView extends View {

    private Paint mPaint;
    private static final int COLOR_BG = Color.parseColor("#e5e5e5");
    /**
     * Fraction of the width to fill, kept in 0..1 by notifyProgress.
     */
    private double mProgress;
    private LinearGradient mGradient;

    public WaitProgressView(Context context) {
        this(context, null);
    }

    public WaitProgressView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WaitProgressView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        prepareDraw();
    }

    private void prepareDraw() {
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setDither(true);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int height = getHeight();
        int width = getWidth();
        mPaint.setColor(COLOR_BG);
        canvas.drawRect(
                0.00f,
                0.00f,
                width,
                height, mPaint);

        // Built once, on the first draw, spanning the width at that moment.
        if (mGradient == null) {
            mGradient = new LinearGradient(0.00f,
                    0.00f,
                    width,
                    0.00f, new int[]{-0xbb2591, -0xbe00}, new float[]{0.00f, 1.00f}, Shader.TileMode.CLAMP);
        }
        mPaint.setShader(mGradient);
        // With width 400 and progress 0.25 this fills 0 to 100 pixels.
        canvas.drawRect(
                0.00f,
                0.00f,
                (float) (width * mProgress),
                height, mPaint);
        // Clearing the shader lets the next draw fill the background with the plain color.
        mPaint.setShader(null);
    }

    public void notifyProgress(double progress) {
        // Clamps to 0..1: 1.3 becomes 1.0, -0.2 becomes 0.0.
        mProgress = progress > 1.00 ? 1.00 : progress;
        mProgress = mProgress < 0.00 ? 0.00 : mProgress;
        // postInvalidate lets this be called from a non-UI thread.
        postInvalidate();
    }
}
