/*
 * Adds two overlays to the zoomable preview, both drawn over the image's current display rect: a
 * border, and lines dividing it into thirds while a finger is down. Zoom stays off until enable is
 * called, so until then the view draws with its own scale type.
 */
package com.zenreren.ai.test.gallery.view.cropimage;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.zenreren.ai.test.base.lib.Constant;
import com.zenreren.ai.test.gallery.view.ImagePreview;

/**
 * 图片查看控件：enable 之后才可缩放拖动；可在图片边缘画框线，触摸时画出三等分的辅助线。
 */
public class CropImageView extends ImagePreview {
    private final Paint mLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean mShowImageRectLine = true; // 是否画出图片边框
    private boolean mCanShowTouchLine = true;  // 触摸时是否画出辅助线
    private boolean mIsTouching;

    public CropImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CropImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mLinePaint.setStyle(Paint.Style.STROKE);
        mLinePaint.setColor(Color.WHITE);
        // The stroke is at least 1 pixel wide, even when Constant.DP is smaller.
        mLinePaint.setStrokeWidth(Math.max(1F, Constant.DP));
    }

    @Override
    protected boolean isZoomByDefault() {
        // Keeps the base constructor from switching the view to matrix drawing.
        return false;
    }

    /**
     * 开启缩放及拖动
     */
    public void enable() {
        enableZoom();
    }

    public void setShowImageRectLine(boolean showImageRectLine) {
        mShowImageRectLine = showImageRectLine;
        invalidate();
    }

    public void setCanShowTouchLine(boolean canShowTouchLine) {
        mCanShowTouchLine = canShowTouchLine;
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            mIsTouching = true;
            invalidate();
        } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            mIsTouching = false;
            invalidate();
        }
        // The touch flag is updated before delegating, so the guides appear even while zoom is
        // off.
        return super.onTouchEvent(event);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Returns early when neither overlay is due, so getDisplayRect is not computed for
        // nothing.
        if (getDrawable() == null || !(mShowImageRectLine || (mCanShowTouchLine && mIsTouching))) {
            return;
        }
        RectF rect = getDisplayRect();
        if (mShowImageRectLine) {
            canvas.drawRect(rect, mLinePaint);
        }
        if (mCanShowTouchLine && mIsTouching) {
            float w = rect.width() / 3F;
            float h = rect.height() / 3F;
            for (int i = 1; i < 3; i++) {
                canvas.drawLine(rect.left + w * i, rect.top, rect.left + w * i, rect.bottom, mLinePaint);
                canvas.drawLine(rect.left, rect.top + h * i, rect.right, rect.top + h * i, mLinePaint);
            }
        }
    }
}
