/*
 * Draws an image through a matrix built from two parts: a base matrix that fits the drawable
 * inside the view, and a support matrix that holds the user's zoom and pan. Any change of
 * drawable, size or fit type calls updateSafely, which rebuilds the base matrix and resets the
 * support matrix; applyMatrix then combines the two for drawing. Pinch, double tap and drag edit
 * only the support matrix, after which checkBounds keeps the image centred or edge to edge. A
 * subclass can turn zoom off by default and call enableZoom later; until then the view acts as a
 * plain AppCompatImageView.
 */
package com.zenreren.ai.test.gallery.view;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.ViewParent;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * 可缩放的图片预览：图片先按控件大小居中适配，之后可双指缩放、双击放大/还原、拖动查看。
 * 缩放倍数相对适配后的大小，范围为 1 到 mMaxScale。
 */
public class ImagePreview extends AppCompatImageView {
    /**
     * 双击放大的倍数
     */
    private static final float DOUBLE_TAP_SCALE = 2.5F;

    private final Matrix mBaseMatrix = new Matrix();   // 适配控件的矩阵
    private final Matrix mSuppMatrix = new Matrix();   // 用户缩放拖动的矩阵
    /**
     * Scratch product of the base and support matrices, reused by applyMatrix and getDisplayRect.
     */
    private final Matrix mDrawMatrix = new Matrix();
    private final RectF mDisplayRect = new RectF();
    /**
     * Buffer for reading the support scale without allocating.
     */
    private final float[] mValues = new float[9];
    private ScaleGestureDetector mScaleDetector;
    private GestureDetector mGestureDetector;
    /**
     * 适配方式：FIT_CENTER 放大或缩小到控件内，CENTER_INSIDE 只缩小不放大
     */
    private ScaleType mFitType = ScaleType.FIT_CENTER;
    /**
     * False until enableZoom runs. While false, touches, scale types and updates fall through to
     * AppCompatImageView.
     */
    private boolean mZoomEnabled;
    private float mMaxScale = 3F;

    public ImagePreview(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ImagePreview(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mScaleDetector = new ScaleGestureDetector(context, new ScaleListener());
        mGestureDetector = new GestureDetector(context, new GestureListener());
        // isZoomByDefault is a virtual call made from the constructor, so an override runs before
        // the subclass's own fields are initialised and must not depend on them.
        if (isZoomByDefault()) {
            enableZoom();
        }
    }

    /**
     * 预览图默认可缩放，子类可以改为调用 enableZoom 之后才缩放
     */
    protected boolean isZoomByDefault() {
        return true;
    }

    /**
     * 开启缩放，之前设置的 FIT_CENTER 或 CENTER_INSIDE 作为适配方式
     */
    protected void enableZoom() {
        // Keeps the XML scale type as the fit mode before it is replaced by MATRIX; any other type
        // leaves FIT_CENTER in place.
        ScaleType type = getScaleType();
        if (type == ScaleType.CENTER_INSIDE || type == ScaleType.FIT_CENTER) {
            mFitType = type;
        }
        mZoomEnabled = true;
        // Calls super directly because the override ignores MATRIX once zoom is on.
        super.setScaleType(ScaleType.MATRIX);
        updateSafely();
    }

    @Override
    public void setScaleType(ScaleType scaleType) {
        if (mZoomEnabled) {
            // 缩放时始终用矩阵绘制，设置的方式只决定初始的适配
            if (scaleType == ScaleType.CENTER_INSIDE || scaleType == ScaleType.FIT_CENTER) {
                mFitType = scaleType;
                updateSafely();
            }
            // Other types are ignored, so callers cannot move the view off matrix drawing.
            return;
        }
        super.setScaleType(scaleType);
    }

    public void setMaxScale(float maxScale) {
        mMaxScale = Math.max(1F, maxScale);
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        updateSafely();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        updateSafely();
    }

    /**
     * 图片或大小变化后重新适配并还原缩放；控件尚未测量时等布局后再适配
     */
    public void updateSafely() {
        if (!mZoomEnabled) {
            return;
        }
        // Before the first layout the size is 0, so one retry is posted. If the view is still
        // unsized then, the retry does nothing, because onSizeChanged will call this again.
        if (getWidth() == 0 || getHeight() == 0) {
            post(new Runnable() {
                @Override
                public void run() {
                    if (getWidth() > 0 && getHeight() > 0) {
                        updateSafely();
                    }
                }
            });
            return;
        }
        updateBaseMatrix();
        // Resetting the support matrix discards any zoom, so a new image or size always starts at
        // fit size.
        mSuppMatrix.reset();
        applyMatrix();
    }

    private void updateBaseMatrix() {
        mBaseMatrix.reset();
        Drawable drawable = getDrawable();
        // A drawable with no intrinsic size, such as a colour, keeps an identity base matrix.
        if (drawable == null || drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0) {
            return;
        }
        float dw = drawable.getIntrinsicWidth();
        float dh = drawable.getIntrinsicHeight();
        // For example, a 2000x1000 image in a 1000x1000 view gets min(0.5, 1) = 0.5, so it is
        // drawn 1000x500 and shifted down by 250 to centre it.
        float scale = Math.min(getWidth() / dw, getHeight() / dh);
        if (mFitType == ScaleType.CENTER_INSIDE) {
            // CENTER_INSIDE caps the scale at 1, so a 200x100 image in that view stays 200x100
            // instead of growing to 1000x500.
            scale = Math.min(scale, 1F);
        }
        mBaseMatrix.postScale(scale, scale);
        mBaseMatrix.postTranslate((getWidth() - dw * scale) / 2F, (getHeight() - dh * scale) / 2F);
    }

    private void applyMatrix() {
        mDrawMatrix.set(mBaseMatrix);
        // The support matrix applies after the base, so zoom and pan act in view coordinates.
        mDrawMatrix.postConcat(mSuppMatrix);
        setImageMatrix(mDrawMatrix);
        invalidate();
    }

    /**
     * 图片当前在控件中的显示区域
     */
    protected RectF getDisplayRect() {
        Drawable drawable = getDrawable();
        if (drawable == null) {
            mDisplayRect.setEmpty();
            return mDisplayRect;
        }
        mDisplayRect.set(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        if (mZoomEnabled) {
            mDrawMatrix.set(mBaseMatrix);
            mDrawMatrix.postConcat(mSuppMatrix);
            mDrawMatrix.mapRect(mDisplayRect);
        } else {
            getImageMatrix().mapRect(mDisplayRect);
        }
        return mDisplayRect;
    }

    /**
     * 相对适配大小的缩放倍数
     */
    private float getScale() {
        mSuppMatrix.getValues(mValues);
        // The support matrix only ever gets uniform scales and translations, so MSCALE_X is the
        // zoom; 1 means fit size.
        return mValues[Matrix.MSCALE_X];
    }

    private void zoomTo(float scale, float focusX, float focusY) {
        // The target is clamped to 1..mMaxScale and turned into a relative factor; for example,
        // asking for 3 at zoom 2 gives delta 1.5 about the focus point.
        scale = Math.max(1F, Math.min(scale, mMaxScale));
        float delta = scale / getScale();
        mSuppMatrix.postScale(delta, delta, focusX, focusY);
        checkBounds();
        applyMatrix();
    }

    /**
     * 图片比控件小的方向居中，比控件大的方向不留空白
     */
    private void checkBounds() {
        RectF rect = getDisplayRect();
        float dx = 0, dy = 0;
        // Example: in a 1000-wide view, an 800-wide image whose left edge is at 50 moves 50 to sit
        // at 100, while a 1500-wide image whose left edge is at 20 moves -20.
        if (rect.width() <= getWidth()) {
            dx = (getWidth() - rect.width()) / 2F - rect.left;
        } else if (rect.left > 0) {
            dx = -rect.left;
        } else if (rect.right < getWidth()) {
            dx = getWidth() - rect.right;
        }
        if (rect.height() <= getHeight()) {
            dy = (getHeight() - rect.height()) / 2F - rect.top;
        } else if (rect.top > 0) {
            dy = -rect.top;
        } else if (rect.bottom < getHeight()) {
            dy = getHeight() - rect.bottom;
        }
        mSuppMatrix.postTranslate(dx, dy);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!mZoomEnabled || getDrawable() == null) {
            return super.onTouchEvent(event);
        }
        ViewParent parent = getParent();
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN && parent != null) {
            // 放大后拖动图片，不让 ViewPager 翻页，拖到边缘时再放开
            parent.requestDisallowInterceptTouchEvent(getScale() > 1F);
        }
        mScaleDetector.onTouchEvent(event);
        mGestureDetector.onTouchEvent(event);
        // Consuming every event keeps both detectors receiving the whole gesture.
        return true;
    }

    private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            // getScaleFactor is relative to the previous event, so multiplying it by the current
            // zoom gives the new absolute zoom.
            zoomTo(getScale() * detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
            return true;
        }
    }

    private class GestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onDown(MotionEvent e) {
            // GestureDetector reports later scroll and tap events only if onDown returns true.
            return true;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            if (mScaleDetector.isInProgress()) {
                return false;
            }
            RectF rect = getDisplayRect();
            // distanceX is the previous position minus the current one, so a negative value means
            // the finger moved right. The image counts as at an edge when it is no wider than the
            // view, or when it is dragged right with its left edge showing, or dragged left with
            // its right edge showing.
            boolean atEdge = rect.width() <= getWidth()
                    || (distanceX < 0 && rect.left >= 0)
                    || (distanceX > 0 && rect.right <= getWidth());
            ViewParent parent = getParent();
            if (atEdge && parent != null && !mScaleDetector.isInProgress()) {
                parent.requestDisallowInterceptTouchEvent(false);
            }
            mSuppMatrix.postTranslate(-distanceX, -distanceY);
            checkBounds();
            applyMatrix();
            return true;
        }

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            // Works as a toggle: any zoom above fit returns to 1; otherwise it zooms to 2.5, or to
            // mMaxScale when that is lower.
            float target = getScale() > 1F ? 1F : Math.min(DOUBLE_TAP_SCALE, mMaxScale);
            zoomTo(target, e.getX(), e.getY());
            return true;
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            // Because onTouchEvent consumes every event, single taps reach click listeners only
            // through this call.
            return performClick();
        }
    }
}
