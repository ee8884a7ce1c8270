/*
 * Draws the crop frame over the image and lets the user resize it by dragging corners. It dims
 * everything outside the crop rectangle and draws the frame and a grid; in freestyle mode it also
 * draws corner marks. The rectangle starts as the largest centred rectangle of the target aspect
 * ratio inside a padded area. That happens when the ratio is set on a view that already has a
 * size, or on the next layout change. In freestyle mode, a touch that lands near a corner drags
 * that corner, clamped to the padded area and a minimum size. The listener gets the rectangle
 * after each setup and when a drag ends, never during moves.
 */
package com.zenreren.ai.test.gallery.view.ucrop;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;

/**
 * 剪切框：框外变暗，画出边框及三等分网格。开启自由剪切后可拖动四个角改变剪切框，
 * 其他位置的触摸交给下面的图片。
 */
public class OverlayView extends View {
    /**
     * Number of interior grid lines in each direction; 2 lines split the frame into thirds.
     */
    private static final int GRID_COUNT = 2;

    /**
     * Crop rectangle in view coordinates. getCropViewRect and the listener get this same instance,
     * so later edits show through any reference they keep.
     */
    private final RectF mCropViewRect = new RectF();
    /**
     * The view inset by mPadding on every side; setupCropBounds centres the rectangle in it and
     * moveCorner clamps edges to it.
     */
    private final RectF mBounds = new RectF();
    /**
     * Reused by every onDraw so no path is allocated per frame.
     */
    private final Path mOutside = new Path();
    private final Paint mDimPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mFramePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mGridPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mCornerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Sizes in pixels, taken from dp values times the screen density, so they look the same on any
     * screen.
     */
    private final float mPadding, mTouchArea, mMinSize, mCornerLength;
    private float mTargetAspectRatio;
    private boolean mIsFreestyleCropEnabled;
    /**
     * -1 means no drag is in progress; 0 to 3 is the corner being dragged, in getCorner order.
     */
    private int mCurrentCorner = -1;
    /**
     * Position of the previous touch event, so each move applies only the distance since the last
     * event.
     */
    private float mPreviousX, mPreviousY;
    private OverlayViewChangeListener mListener;

    /**
     * 剪切框改变的回调（控件坐标）
     */
    public interface OverlayViewChangeListener {
        void onCropRectUpdated(RectF cropRect);
    }

    public OverlayView(Context context) {
        super(context);
        // Example: at density 3, padding is 48 px, the touch area 90 px, the minimum size 180 px
        // and the corner marks 60 px.
        float dp = getResources().getDisplayMetrics().density;
        mPadding = 16 * dp;
        mTouchArea = 30 * dp;
        mMinSize = 60 * dp;
        mCornerLength = 20 * dp;
        mDimPaint.setColor(Color.parseColor("#8C000000"));
        mFramePaint.setStyle(Paint.Style.STROKE);
        mFramePaint.setColor(Color.WHITE);
        mFramePaint.setStrokeWidth(dp);
        mGridPaint.setStyle(Paint.Style.STROKE);
        mGridPaint.setColor(Color.parseColor("#80FFFFFF"));
        mGridPaint.setStrokeWidth(dp / 2);
        mCornerPaint.setStyle(Paint.Style.STROKE);
        mCornerPaint.setColor(Color.WHITE);
        mCornerPaint.setStrokeWidth(3 * dp);
    }

    public void setOverlayViewChangeListener(OverlayViewChangeListener listener) {
        mListener = listener;
    }

    public void setFreestyleCropEnabled(boolean freestyleCropEnabled) {
        mIsFreestyleCropEnabled = freestyleCropEnabled;
    }

    public RectF getCropViewRect() {
        return mCropViewRect;
    }

    /**
     * 按宽高比设置最大的居中剪切框
     */
    public void setTargetAspectRatio(float targetAspectRatio) {
        mTargetAspectRatio = targetAspectRatio;
        // Before the first layout the width is 0, so the ratio is only stored and onLayout applies
        // it once the size changes.
        if (getWidth() > 0 && getHeight() > 0) {
            setupCropBounds();
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // A ratio of 0 or below means none was set, so the rectangle stays empty and nothing is
        // drawn or touchable.
        if (changed && mTargetAspectRatio > 0) {
            setupCropBounds();
        }
    }

    private void setupCropBounds() {
        mBounds.set(mPadding, mPadding, getWidth() - mPadding, getHeight() - mPadding);
        float width = mBounds.width();
        // Fits the full bounds width first and falls back to the full height if that is too tall.
        // Example: bounds 984x1824 with ratio 0.25 give a height of 3936, so height becomes 1824
        // and width 456.
        float height = width / mTargetAspectRatio;
        if (height > mBounds.height()) {
            height = mBounds.height();
            width = height * mTargetAspectRatio;
        }
        // Centres within the bounds. Example: with bounds 48..1032 and a width of 456, left is 540
        // - 228 = 312.
        float left = mBounds.centerX() - width / 2;
        float top = mBounds.centerY() - height / 2;
        mCropViewRect.set(left, top, left + width, top + height);
        // Replaces any corners the user dragged earlier, so a new ratio or a size change resets
        // the frame.
        notifyCropRect();
    }

    private void notifyCropRect() {
        // The listener receives the live rectangle, not a copy.
        invalidate();
        if (mListener != null) {
            mListener.onCropRectUpdated(mCropViewRect);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false here and on a down away from a corner leaves the gesture to the image
        // view below.
        if (!mIsFreestyleCropEnabled || mCropViewRect.isEmpty()) {
            return false;
        }
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mCurrentCorner = getCorner(x, y);
                mPreviousX = x;
                mPreviousY = y;
                // Only a down near a corner claims the gesture; otherwise the rest of that gesture
                // is not delivered here.
                return mCurrentCorner != -1;
            case MotionEvent.ACTION_MOVE:
                // A second finger stops the drag for as long as it stays down, so a pinch is not
                // read as a corner move.
                if (mCurrentCorner != -1 && event.getPointerCount() == 1) {
                    moveCorner(x - mPreviousX, y - mPreviousY);
                    mPreviousX = x;
                    mPreviousY = y;
                    // Only redraws; the listener hears about the new rectangle once, at up or
                    // cancel.
                    invalidate();
                    return true;
                }
                return false;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mCurrentCorner != -1) {
                    mCurrentCorner = -1;
                    notifyCropRect();
                    return true;
                }
                return false;
            default:
                // Claims other actions, such as an extra pointer going down, while a drag is in
                // progress.
                return mCurrentCorner != -1;
        }
    }

    /**
     * 0 左上，1 右上，2 右下，3 左下，-1 不在角上
     */
    private int getCorner(float x, float y) {
        // Corner coordinates in the order 0 top-left, 1 top-right, 2 bottom-right, 3 bottom-left.
        float[] xs = {mCropViewRect.left, mCropViewRect.right, mCropViewRect.right, mCropViewRect.left};
        float[] ys = {mCropViewRect.top, mCropViewRect.top, mCropViewRect.bottom, mCropViewRect.bottom};
        for (int i = 0; i < 4; i++) {
            // Each hit area is a square of side 2 * mTouchArea around the corner. When areas
            // overlap on a small frame, the lowest index wins.
            if (Math.abs(x - xs[i]) <= mTouchArea && Math.abs(y - ys[i]) <= mTouchArea) {
                return i;
            }
        }
        return -1;
    }

    private void moveCorner(float dx, float dy) {
        RectF r = mCropViewRect;
        // Corners 0 and 3 move the left edge, 1 and 2 the right; corners 0 and 1 move the top, 2
        // and 3 the bottom. The aspect ratio is not kept.
        boolean left = mCurrentCorner == 0 || mCurrentCorner == 3;
        boolean top = mCurrentCorner == 0 || mCurrentCorner == 1;
        if (left) {
            // Example: left 100, right 300, min size 180 and dx +50 give min(150, 120) = 120, then
            // max(48, 120) = 120. The bounds limit is applied last, so it wins.
            r.left = Math.max(mBounds.left, Math.min(r.left + dx, r.right - mMinSize));
        } else {
            r.right = Math.min(mBounds.right, Math.max(r.right + dx, r.left + mMinSize));
        }
        if (top) {
            r.top = Math.max(mBounds.top, Math.min(r.top + dy, r.bottom - mMinSize));
        } else {
            r.bottom = Math.min(mBounds.bottom, Math.max(r.bottom + dy, r.top + mMinSize));
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Empty until setupCropBounds has run, so nothing is drawn before a ratio and a size are
        // known.
        if (mCropViewRect.isEmpty()) {
            return;
        }
        RectF r = mCropViewRect;
        mOutside.reset();
        // With even-odd filling, the inner rectangle cuts a hole in the full-view rectangle, so
        // only the outside is dimmed.
        mOutside.setFillType(Path.FillType.EVEN_ODD);
        mOutside.addRect(0, 0, getWidth(), getHeight(), Path.Direction.CW);
        mOutside.addRect(r, Path.Direction.CW);
        canvas.drawPath(mOutside, mDimPaint);
        for (int i = 1; i <= GRID_COUNT; i++) {
            // Example: a frame 300 wide at left 0 gets lines at x = 100 and x = 200.
            float gx = r.left + r.width() * i / (GRID_COUNT + 1);
            float gy = r.top + r.height() * i / (GRID_COUNT + 1);
            canvas.drawLine(gx, r.top, gx, r.bottom, mGridPaint);
            canvas.drawLine(r.left, gy, r.right, gy, mGridPaint);
        }
        // Drawn after the grid so the frame sits on top of the grid lines at the edges.
        canvas.drawRect(r, mFramePaint);
        // Corner marks appear only when corners can be dragged.
        if (mIsFreestyleCropEnabled) {
            float c = mCornerLength;
            canvas.drawLine(r.left, r.top, r.left + c, r.top, mCornerPaint);
            canvas.drawLine(r.left, r.top, r.left, r.top + c, mCornerPaint);
            canvas.drawLine(r.right, r.top, r.right - c, r.top, mCornerPaint);
            canvas.drawLine(r.right, r.top, r.right, r.top + c, mCornerPaint);
            canvas.drawLine(r.right, r.bottom, r.right - c, r.bottom, mCornerPaint);
            canvas.drawLine(r.right, r.bottom, r.right, r.bottom - c, mCornerPaint);
            canvas.drawLine(r.left, r.bottom, r.left + c, r.bottom, mCornerPaint);
            canvas.drawLine(r.left, r.bottom, r.left, r.bottom - c, mCornerPaint);
        }
    }
}
