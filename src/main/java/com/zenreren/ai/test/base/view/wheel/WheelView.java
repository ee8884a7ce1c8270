/*
 * Draws selection decoration over a vertical TosGallery after its children are drawn. Two
 * horizontal lines bound the item at the gallery centre, and a gradient shadow fades the areas
 * above and below it. Item position comes from getCenterOfGallery and getItemSize in the parent
 * class. The gradient shader is cached and rebuilt only when the shadow height changes.
 */
package com.zenreren.ai.test.base.view.wheel;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;

/**
 * 滚轮选择控件：竖直排列的TosGallery，中间一项为选中项，用两条横线标出，
 * 上下两端逐渐淡出。
 */
public class WheelView extends TosGallery {

    private static final int LINE_COLOR = Color.parseColor("#dcdcdc");
    private static final int SHADOW_COLOR = Color.WHITE;

    private Paint mLinePaint;
    private Paint mShadowPaint;
    /**
     * Height the cached shader was built for; -1 forces a build on the first draw.
     */
    private int mShadowHeight = -1;

    public WheelView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WheelView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mLinePaint.setColor(LINE_COLOR);
        // Stroke is at least one pixel and grows with screen density, e.g. 3px at density 3.
        mLinePaint.setStrokeWidth(Math.max(1f, context.getResources().getDisplayMetrics().density));
        mShadowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Children are drawn first so the shadow and lines paint over the items.
        super.dispatchDraw(canvas);

        int width = getWidth();
        int height = getHeight();
        int center = getCenterOfGallery();
        int half = getItemSize() / 2;
        int top = center - half;
        int bottom = center + half;

        // 上下两端的淡出阴影，覆盖到选中项边缘
        int shadowHeight = Math.max(0, top);
        if (shadowHeight > 0) {
            if (shadowHeight != mShadowHeight) {
                mShadowHeight = shadowHeight;
                // Clears the alpha byte so the gradient runs from opaque white to fully
                // transparent white.
                int transparent = SHADOW_COLOR & 0x00ffffff;
                mShadowPaint.setShader(new LinearGradient(0, 0, 0, shadowHeight,
                        new int[]{SHADOW_COLOR, transparent}, null, Shader.TileMode.CLAMP));
            }
            canvas.drawRect(0, 0, width, shadowHeight, mShadowPaint);
            canvas.save();
            // 下端阴影为上端阴影的镜像
            canvas.scale(1f, -1f, 0, height / 2f);
            canvas.drawRect(0, 0, width, shadowHeight, mShadowPaint);
            canvas.restore();
        }

        // 选中项上下的分隔线
        canvas.drawLine(0, top, width, top, mLinePaint);
        canvas.drawLine(0, bottom, width, bottom, mLinePaint);
    }
}
