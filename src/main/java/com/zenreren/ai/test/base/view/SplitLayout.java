/*
 * Vertical split container for exactly three children in order: a top content view, a drag handle
 * and a bottom content view. The top view's height comes either from a fraction of the container
 * or from a fixed pixel split, and the bottom view gets the rest. The handle is centred
 * horizontally, with its bottom edge on the split line. Dragging the handle through ViewDragHelper
 * moves the split, lays out both content views directly and stores the new split for later passes;
 * the split can optionally be capped at a fraction of the height.
 */
package com.zenreren.ai.test.base.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Rect;
import android.os.Build;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.customview.widget.ViewDragHelper;

public class SplitLayout extends RelativeLayout {

    /**
     * One density-independent pixel expressed in pixels, from the system display metrics.
     */
    public static final float DP = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1.0f, Resources.getSystem().getDisplayMetrics());
    private static final float FACTOR = 1.0f / 3.0f;
    private static final int MIN_FLING_VELOCITY = 400;
    private static final float TOUCH_SLOP_SENSITIVITY = 1.0f;

    private boolean mFirstRefresh;
    /**
     * Top height as a fraction of the container; it is used whenever mSplit is negative.
     */
    private float mFactor;

    /**
     * Top height in pixels; -1 means mFactor is used instead.
     */
    private int mSplit;
    /**
     * Cap on the split as a fraction of the height, clamped to 0..1; zero means no cap.
     */
    private float mMaxSplitFactor;

    private ViewDragHelper mDragHelper;
    private ViewDragCallback mCallback;

    /**
     * True while onLayout runs, so any requestLayout reaching this view during that time is
     * dropped.
     */
    private boolean mInLayout;
    /**
     * Lower bound for adjustSplit: ten dp at first, then the handle's height once it has been
     * dragged.
     */
    private int mDragHeight;
    private Rect mRect;

    private View mTopContentLayout;
    private View mDragView;
    private View mBottomContentLayout;

    /**
     * Last value passed to changeState; a different value resets the split to the fractional
     * height.
     */
    private int mTempHeight;

    public SplitLayout(Context context) {
        this(context, null);
    }

    public SplitLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SplitLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        mFirstRefresh = true;
        mFactor = FACTOR;
        mSplit = -1;
        mDragHeight = (int) (10.0f * DP);

        init();
    }

    private void init() {
        final float density = getResources().getDisplayMetrics().density;
        float minVel = MIN_FLING_VELOCITY * density;
        mCallback = new ViewDragCallback();
        mDragHelper = ViewDragHelper.create(this, TOUCH_SLOP_SENSITIVITY, mCallback);
        mDragHelper.setMinVelocity(minVel);
        mRect = new Rect();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // With any other child count, the child references stay null and every step that uses them
        // is skipped, unless inflateChild is called later.
        if (getChildCount() != 3) {
            return;
        }

        inflateChild();
    }

    public void inflateChild() {
        mTopContentLayout = getChildAt(0);
        mDragView = getChildAt(1);
        mBottomContentLayout = getChildAt(2);
    }

    public void adjustSplit(int split) {
        final int height = getHeight();
        final int minSplit = mDragHeight;
        final int maxSplit = (int) (mFactor * height);

        // Example: with height 900 and mFactor one third, only splits strictly between mDragHeight
        // and 300 are accepted. A split of 240 then sets mFactor to 240/900, so later calls must
        // stay below 240.
        if(split <= minSplit || split >= maxSplit){
            return;
        }

        mFactor = 1.0f * split / height;
        mSplit = split;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        int contentWidth = widthSize;
        int contentHeight = heightSize;
        setMeasuredDimension(contentWidth, contentHeight);
        // A zero size in either direction skips measuring the children.
        if (contentWidth != 0 && contentHeight != 0) {
            int topHeight = (int) (contentHeight * mFactor);
            if (mSplit >= 0) {
                topHeight = mSplit;
            }

            if (mTopContentLayout != null && mTopContentLayout.getVisibility() != View.GONE) {
                int childWidthMeasureSpec = MeasureSpec.makeMeasureSpec(contentWidth, MeasureSpec.EXACTLY);
                int childHeightMeasureSpec = MeasureSpec.makeMeasureSpec(topHeight, MeasureSpec.EXACTLY);

                // On API 22 and below, measureChild combines these specs with the child's layout
                // params and this view's padding; newer versions hand the specs straight to the
                // child.
                if (Build.VERSION.SDK_INT <= 22) {
                    measureChild(mTopContentLayout, childWidthMeasureSpec, childHeightMeasureSpec);
                } else {
                    mTopContentLayout.measure(childWidthMeasureSpec, childHeightMeasureSpec);
                }
            }

            if (mDragView != null && mDragView.getVisibility() != View.GONE) {
                int childWidthMeasureSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
                int childHeightMeasureSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);

                if (Build.VERSION.SDK_INT <= 22) {
                    measureChild(mDragView, childWidthMeasureSpec, childHeightMeasureSpec);
                } else {
                    mDragView.measure(childWidthMeasureSpec, childHeightMeasureSpec);
                }
            }

            // Example: a height of 900 with the default third gives a top of 300 and a bottom of
            // 600.
            int bottomHeight = contentHeight - topHeight;
            if (mBottomContentLayout != null && mBottomContentLayout.getVisibility() != View.GONE) {
                int childWidthMeasureSpec = MeasureSpec.makeMeasureSpec(contentWidth, MeasureSpec.EXACTLY);
                int childHeightMeasureSpec = MeasureSpec.makeMeasureSpec(bottomHeight, MeasureSpec.EXACTLY);

                if (Build.VERSION.SDK_INT <= 22) {
                    measureChild(mBottomContentLayout, childWidthMeasureSpec, childHeightMeasureSpec);
                } else {
                    mBottomContentLayout.measure(childWidthMeasureSpec, childHeightMeasureSpec);
                }
            }

        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        mInLayout = true;

        int contentWidth = getWidth();
        int contentHeight = getHeight();
        int topHeight = (int) (contentHeight * mFactor);
        if (mSplit >= 0) {
            topHeight = mSplit;
        }

        int paddingLeft = 0;
        int paddingTop = 0;
        int paddingRight = contentWidth;
        int paddingBottom = topHeight;
        if (mTopContentLayout != null && mTopContentLayout.getVisibility() != View.GONE) {
            mTopContentLayout.layout(paddingLeft, paddingTop, paddingRight, paddingBottom);
        }

        if (mDragView != null) {
            int childWidth = mDragView.getMeasuredWidth();
            int childHeight = mDragView.getMeasuredHeight();
            // The handle sits just above the split line, overlapping the bottom of the top view.
            int left = (contentWidth / 2) - (childWidth / 2);
            int top = topHeight - childHeight;
            int right = (contentWidth / 2) + (childWidth / 2);
            int bottom = topHeight;
            mDragView.layout(left, top, right, bottom);
        }

        if (mBottomContentLayout != null && mBottomContentLayout.getVisibility() != View.GONE) {
            int bottomHeight = mBottomContentLayout.getMeasuredHeight();
            int left = 0;
            int top = topHeight;
            int right = contentWidth;
            int bottom = top + bottomHeight;
            mBottomContentLayout.layout(left, top, right, bottom);
        }

        mInLayout = false;
        // After the first layout only, one more pass is posted to the message queue; requesting it
        // here would be dropped while mInLayout is set.
        if (mFirstRefresh) {
            mFirstRefresh = false;
            post(new Runnable() {
                @Override
                public void run() {
                    requestLayout();
                }
            });
        }
    }

    @Override
    public void requestLayout() {
        if (!mInLayout) {
            super.requestLayout();
        }
    }

    public void changeState(final int tempHeight) {
        // The field starts at zero, so a first call with a nonzero value already resets the split.
        // Repeating the same value does nothing, and a stored negative value skips the next reset.
        if (mTempHeight >= 0 && mTempHeight != tempHeight) {
            mSplit = -1;
            post(new Runnable() {
                @Override
                public void run() {
                    requestLayout();
                }
            });
        }

        this.mTempHeight = tempHeight;
    }

    public void setMaxSplitFactor(float factor) {
        if (factor > 1.0f) {
            factor = 1.0f;
        }

        if (factor < 0.0f) {
            factor = 0.0f;
        }

        this.mMaxSplitFactor = factor;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (mDragView != null) {
            mDragView.getGlobalVisibleRect(mRect);
            int rawX = (int) ev.getRawX();
            int rawY = (int) ev.getRawY();

            // A touch on the handle's on-screen rect, compared in raw screen coordinates, is
            // intercepted at once; other touches are left to the drag helper.
            if (mRect.contains(rawX, rawY)) {
                return true;
            }
        }

        return mDragHelper.shouldInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Always consumes, so the helper keeps receiving the rest of the gesture.
        mDragHelper.processTouchEvent(ev);
        return true;
    }

    private class ViewDragCallback extends ViewDragHelper.Callback {

        @Override
        public boolean tryCaptureView(View child, int pointerId) {
            boolean ret = false;
            // Only the handle can be captured, and only by pointer id 0.
            if (mDragView != null && child == mDragView && pointerId == 0) {
                ret = true;
            }

            if (ret && mDragView instanceof SplitImageView) {
                ((SplitImageView) mDragView).setPress(true);
            }

            return ret;
        }

        @Override
        public int clampViewPositionVertical(View child, int top, int dy) {
            // 分屏父容器的实际大小
            int contentWidth = getWidth();
            int contentHeight = getHeight();
            // dragView个高度
            int dragHeight = mDragView.getHeight();

            // The bounds are tested on the handle's current y plus dy; within them, the proposed
            // top is kept.
            float splitY = mDragView.getY() + dy;
            if (splitY < 0.0f) { // 挡住dragView的 top边 在 0 时
                top = 0;
            } else {
                int dragTop = contentHeight - dragHeight;
                if (splitY > dragTop) { // 挡住dragView的 bottom边 在 contentHeight 时
                    top = dragTop;
                }
            }

            // 设置上限时生效
            if (mMaxSplitFactor != 0.0f) {
                // 上部容器的最大高度
                float maxSplitHeight = contentHeight * mMaxSplitFactor;
                // Example: height 900, a factor of 0.5 and a 30 px handle give a maxSplitHeight of
                // 450, so the handle's top is held at 420 or above.
                float limitY = maxSplitHeight - dragHeight;
                if (splitY > limitY) {
                    top = (int) limitY;
                }
            }

            // Both content views are moved directly, so they follow the handle without waiting for
            // a layout pass.
            if (mTopContentLayout != null) {
                mTopContentLayout.layout(0, 0, contentWidth, top + dragHeight);
            }

            if (mBottomContentLayout != null) {
                mBottomContentLayout.layout(0, top + dragHeight, contentWidth, contentHeight);
            }

            // The split is the handle's bottom edge; storing it makes later measure and layout
            // passes keep the views there.
            int split = top + dragHeight;
            mSplit = split;
            requestLayout();

            mDragHeight = mDragView.getHeight();

            return top;
        }

        @Override
        public int clampViewPositionHorizontal(View child, int left, int dx) {
            int contentWidth = getWidth();
            int dragWidth = mDragView.getWidth();
            // Horizontal dragging is locked by always returning the centred left position.
            return contentWidth / 2 - dragWidth / 2;
        }

        @Override
        public void onViewReleased(View releasedChild, float xvel, float yvel) {
            if (mDragView instanceof SplitImageView) {
                ((SplitImageView) mDragView).setPress(false);
            }
        }
    }
}
