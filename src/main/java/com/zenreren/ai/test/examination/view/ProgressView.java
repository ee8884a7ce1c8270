/*
 * Draws a horizontal pill-shaped progress bar with a fixed height of 10 dp. It has a white rounded
 * background, a gradient-filled section whose width is the progress out of 100, and translucent
 * slanted stripes laid only over that section. The fill and the stripes are drawn into an
 * offscreen layer limited to the filled width, and the stripes are composited with SRC_ATOP so
 * they stay inside the gradient shape. notify sets the progress and schedules a redraw.
 */
package com.zenreren.ai.test.examination.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.zenreren.ai.test.base.lib.Constant;

public class ProgressView extends View {

    /*
    * 1.背景(白色)，2.进度颜色(渐变色),3.封堵空隙颜色
    * */

    private final static float DP = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, Resources.getSystem().getDisplayMetrics());
    private static int SMALL = (int) (3 * Constant.DP);
    private final static int MAX = 100;
    //加工类
    private RectF mBgRect;
    private RectF mOvalTempRect;
    private RectF mTempRect;
    private Path mPath;
    private Paint mPaint;
    //颜色
    private int mProgressBgColor;
    private int mProgressColor_S;
    private int mProgressColor_E;
    private int mSmallColor;
    //进度
    private int mProgress;//已经截取了%的数据

    public ProgressView(Context context) {
        this(context, null);
    }

    public ProgressView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ProgressView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        prepareDraw();
    }

    private void prepareDraw() {
        mBgRect = new RectF();
        mOvalTempRect = new RectF();
        mTempRect = new RectF();
        mPath = new Path();
        //颜色
        mProgressBgColor = Color.WHITE;
        mProgressColor_S = Color.parseColor("#0bcefe");
        mProgressColor_E = Color.parseColor("#0f7bff");
        mSmallColor = Color.parseColor("#aa59dcff");
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setDither(true);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // An AT_MOST width becomes EXACTLY at the same size, so wrap_content fills the available
        // width; the height is always forced to 10 dp.
        int width = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.AT_MOST ?
                MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.EXACTLY) :
                widthMeasureSpec;
        super.onMeasure(
                width,
                MeasureSpec.makeMeasureSpec((int) (10 * DP), MeasureSpec.EXACTLY)
        );
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int width = getWidth();
        int height = getHeight();
        float radius = height / 2f;
        mPaint.setStyle(Paint.Style.FILL);
        //1.背景(白色)
        mBgRect.left = 0;
        mBgRect.top = 0;
        mBgRect.right = width;
        mBgRect.bottom = height;
        mPaint.setColor(mProgressBgColor);
        canvas.drawRoundRect(mBgRect, radius, radius, mPaint);
        // At zero only the background is drawn, and the layer and stripes are skipped.
        if (mProgress == 0) {
            return;
        }
        //2.进度色(渐变色）
        float progressWidth = (mProgress * 1.0f / MAX) * width;
        // The layer confines both the fill and the stripes to x from 0 to progressWidth, and
        // restoreToCount at the end composites it back onto the canvas.
        final int priorCount = canvas.saveLayer(0, 0, progressWidth, height, mPaint, Canvas.ALL_SAVE_FLAG);
        LinearGradient linearGradient = new LinearGradient(0, 0, progressWidth, 0, mProgressColor_S, mProgressColor_E, Shader.TileMode.CLAMP);
        mPaint.setShader(linearGradient);
        // Three cases keep the fill inside the rounded left end: narrower than the radius, only a
        // cap of the left circle is drawn; up to the diameter, a half circle plus a rectangle;
        // wider than that, a rounded rectangle.
        if (progressWidth <= radius) {
            //圆弧
            double angle = (180 * Math.acos((radius - progressWidth) / radius)) / Math.PI;
            mOvalTempRect.left = 0;
            mOvalTempRect.top = 0;
            mOvalTempRect.right = 2 * radius;
            mOvalTempRect.bottom = 2 * radius;
            canvas.drawArc(mOvalTempRect, (float) (180 - angle), (float) (angle * 2), false, mPaint);
        } else if (progressWidth > radius && progressWidth < 2 * radius) {
            //圆弧和矩形的组合
            mOvalTempRect.left = 0;
            mOvalTempRect.top = 0;
            mOvalTempRect.right = 2 * radius;
            mOvalTempRect.bottom = 2 * radius;
            mTempRect.left = radius;
            mTempRect.top = 0;
            mTempRect.right = progressWidth;
            mTempRect.bottom = height;
            mPath.reset();
            // The left semicircle from 90 to 270 degrees is joined to a rectangle that runs from
            // the centre line to progressWidth.
            mPath.addArc(mOvalTempRect, 90, 180);
            mPath.addRect(mTempRect, Path.Direction.CW);
            canvas.drawPath(mPath, mPaint);
        } else {
            //使用矩形
            mOvalTempRect.left = 0;
            mOvalTempRect.top = 0;
            mOvalTempRect.right = progressWidth;
            mOvalTempRect.bottom = height;
            canvas.drawRoundRect(mOvalTempRect, radius, radius, mPaint);
        }
        //3.封堵空隙颜色
        mPaint.setShader(null);
        // SRC_ATOP paints the stripes only where the layer already holds gradient pixels, so they
        // never spill onto the background.
        mPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP));
        //绘制多个平行四边形
        mPath.reset();
        mPaint.setColor(mSmallColor);
        float left = 0;
        float cenX = 0;
        boolean flag = true;
        // Each pass adds one parallelogram, with a bottom edge SMALL wide centred on cenX and a
        // top edge from cenX + 3*SMALL to cenX + 4*SMALL, so it slants to the right. Stripes
        // repeat every 3*SMALL until the start passes progressWidth; e.g. SMALL 9 and width 60
        // give stripes at 0, 27 and 54.
        while (flag) {
            cenX = left;
            mPath.moveTo(cenX - SMALL / 2f, height);
            mPath.lineTo(cenX + SMALL / 2f, height);
            mPath.lineTo(cenX + 4 * SMALL, 0);
            mPath.lineTo(cenX + 3 * SMALL, 0);
            left = left + 3 * SMALL;
            if (left > progressWidth) {
                flag = false;
            }
        }
        canvas.drawPath(mPath, mPaint);
        // The xfermode is reset so that the next frame's background and fill draw normally.
        mPaint.setXfermode(null);
        //恢复
        canvas.restoreToCount(priorCount);

    }

    /*
    * 回调之后，刷新进度
    * */
    public void notify(int progress) {
        // Negative values are ignored and the previous progress is kept, while values above 100
        // are clamped to 100 before the redraw.
        if (progress < 0) {
            return;
        }
        if (progress > 100) {
            progress = 100;
        }
        if (progress <= 100) {
            mProgress = progress;
            postInvalidate();
        }
    }


}
