// Stand-in for SmartRefreshLayout 1.x's com.scwang.smartrefresh.layout.SmartRefreshLayout (not
// served here): a plain pull-to-refresh / load-more container holding one content view. Pulling
// down past the header height while the content is at its top calls onRefresh; pulling up past the
// footer height while it is at its end calls onLoadMore. Header and footer are text lines. No XML
// attributes are read.
package com.scwang.smartrefresh.layout;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.TextView;

import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

public class SmartRefreshLayout extends ViewGroup implements RefreshLayout {
    private static final int STATE_NONE = 0;
    private static final int STATE_REFRESHING = 1;
    private static final int STATE_LOADING = 2;

    // 拖动阻尼与最大拉出距离(相对头部高度)
    private static final float DRAG_RATE = 0.5f;
    private static final float MAX_DRAG = 2.5f;

    private final TextView mHeaderView;
    private final TextView mFooterView;
    private final int mIndicatorHeight;
    private final int mTouchSlop;

    private boolean mEnableRefresh = true;
    private boolean mEnableLoadMore = false;
    private boolean mManualLoadMore = false;
    private boolean mNoMoreData = false;
    private int mState = STATE_NONE;
    // >0 头部拉出, <0 底部拉出
    private float mSpinner;

    private boolean mDragging;
    private int mDragDirection;
    private float mDownY;
    private float mDragStartY;
    private ValueAnimator mAnimator;

    private OnRefreshListener mRefreshListener;
    private OnLoadMoreListener mLoadMoreListener;

    public SmartRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mIndicatorHeight = (int) (60 * getResources().getDisplayMetrics().density);
        mHeaderView = createIndicator(context);
        mFooterView = createIndicator(context);
        addView(mHeaderView);
        addView(mFooterView);
        updateIndicators();
    }

    private static TextView createIndicator(Context context) {
        TextView tv = new TextView(context);
        tv.setGravity(Gravity.CENTER);
        tv.setTextColor(Color.parseColor("#666666"));
        tv.setTextSize(14);
        return tv;
    }

    /** The one view added besides header and footer (the first, if there are more). */
    private View getContentView() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child != mHeaderView && child != mFooterView) {
                return child;
            }
        }
        return null;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        View content = getContentView();
        int width = 0;
        int height = 0;
        if (content != null && content.getVisibility() != GONE) {
            measureChild(content, widthMeasureSpec, heightMeasureSpec);
            width = content.getMeasuredWidth();
            height = content.getMeasuredHeight();
        }
        width += getPaddingLeft() + getPaddingRight();
        height += getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(Math.max(width, getSuggestedMinimumWidth()), widthMeasureSpec),
                resolveSize(Math.max(height, getSuggestedMinimumHeight()), heightMeasureSpec));
        int indicatorWidth = Math.max(0, getMeasuredWidth() - getPaddingLeft() - getPaddingRight());
        int widthSpec = MeasureSpec.makeMeasureSpec(indicatorWidth, MeasureSpec.EXACTLY);
        int heightSpec = MeasureSpec.makeMeasureSpec(mIndicatorHeight, MeasureSpec.EXACTLY);
        mHeaderView.measure(widthSpec, heightSpec);
        mFooterView.measure(widthSpec, heightSpec);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int left = getPaddingLeft();
        int top = getPaddingTop();
        int bottom = getMeasuredHeight() - getPaddingBottom();
        View content = getContentView();
        if (content != null && content.getVisibility() != GONE) {
            content.layout(left, top, left + content.getMeasuredWidth(), top + content.getMeasuredHeight());
        }
        // 头部在内容上方、底部在内容下方, 随 mSpinner 平移进来
        mHeaderView.layout(left, top - mIndicatorHeight, left + mHeaderView.getMeasuredWidth(), top);
        mFooterView.layout(left, bottom, left + mFooterView.getMeasuredWidth(), bottom + mIndicatorHeight);
        applySpinner();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        View content = getContentView();
        if (content == null || !isEnabled()) {
            return super.dispatchTouchEvent(ev);
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownY = ev.getY();
                mDragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float y = ev.getY();
                if (!mDragging && mState == STATE_NONE) {
                    float dy = y - mDownY;
                    if (dy > mTouchSlop && mEnableRefresh && !canScroll(content, -1)) {
                        startDrag(ev, 1);
                    } else if (dy < -mTouchSlop && mEnableLoadMore && !canScroll(content, 1)) {
                        startDrag(ev, -1);
                    }
                }
                if (mDragging) {
                    float max = mIndicatorHeight * MAX_DRAG;
                    float offset = (y - mDragStartY) * DRAG_RATE;
                    offset = mDragDirection > 0 ? Math.max(0, Math.min(offset, max)) : Math.min(0, Math.max(offset, -max));
                    setSpinner(offset);
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mDragging) {
                    mDragging = false;
                    onRelease();
                    return true;
                }
                break;
            default:
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    private void startDrag(MotionEvent ev, int direction) {
        mDragging = true;
        mDragDirection = direction;
        mDragStartY = ev.getY();
        cancelAnimator();
        // 子视图不再收到这次手势
        MotionEvent cancel = MotionEvent.obtain(ev);
        cancel.setAction(MotionEvent.ACTION_CANCEL);
        super.dispatchTouchEvent(cancel);
        cancel.recycle();
    }

    private void onRelease() {
        if (mDragDirection > 0 && mSpinner >= mIndicatorHeight) {
            startRefresh();
        } else if (mDragDirection < 0 && -mSpinner >= mIndicatorHeight && !mNoMoreData) {
            mState = STATE_LOADING;
            animateSpinner(-mIndicatorHeight);
            if (mLoadMoreListener != null) {
                mLoadMoreListener.onLoadMore(this);
            } else {
                // With no load-more listener the footer closes again at once here, whereas the
                // library keeps a listener-less load open for a couple of seconds before finishing
                // it.
                finishLoadMore();
            }
        } else {
            animateSpinner(0);
        }
    }

    private void startRefresh() {
        mState = STATE_REFRESHING;
        animateSpinner(mIndicatorHeight);
        if (mRefreshListener != null) {
            mRefreshListener.onRefresh(this);
        } else {
            // With no refresh listener the header closes again at once here, whereas the library
            // keeps a listener-less refresh open for a few seconds before finishing it.
            finishRefresh();
        }
    }

    /** True when the view, or one of its visible descendants, can still scroll that way. */
    private static boolean canScroll(View view, int direction) {
        if (view.canScrollVertically(direction)) {
            return true;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View child = group.getChildAt(i);
                if (child.getVisibility() == VISIBLE && canScroll(child, direction)) {
                    return true;
                }
            }
        }
        return false;
    }

    private void setSpinner(float spinner) {
        mSpinner = spinner;
        applySpinner();
        updateIndicators();
    }

    private void applySpinner() {
        View content = getContentView();
        if (content != null) {
            content.setTranslationY(mSpinner);
        }
        mHeaderView.setTranslationY(Math.max(mSpinner, 0));
        mFooterView.setTranslationY(Math.min(mSpinner, 0));
    }

    private void updateIndicators() {
        if (mState == STATE_REFRESHING) {
            mHeaderView.setText("正在刷新...");
        } else {
            mHeaderView.setText(mSpinner >= mIndicatorHeight ? "释放立即刷新" : "下拉可以刷新");
        }
        if (mNoMoreData) {
            mFooterView.setText("没有更多数据了");
        } else if (mState == STATE_LOADING) {
            mFooterView.setText("正在加载...");
        } else {
            mFooterView.setText(-mSpinner >= mIndicatorHeight ? "释放立即加载" : "上拉加载更多");
        }
    }

    private void animateSpinner(float target) {
        cancelAnimator();
        if (mSpinner == target) {
            updateIndicators();
            return;
        }
        mAnimator = ValueAnimator.ofFloat(mSpinner, target);
        mAnimator.setDuration(250);
        mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                setSpinner((Float) animation.getAnimatedValue());
            }
        });
        mAnimator.start();
    }

    private void cancelAnimator() {
        if (mAnimator != null) {
            mAnimator.cancel();
            mAnimator = null;
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        cancelAnimator();
    }

    public RefreshLayout setEnableRefresh(boolean enabled) {
        mEnableRefresh = enabled;
        return this;
    }

    public RefreshLayout setEnableLoadMore(boolean enabled) {
        mManualLoadMore = true;
        mEnableLoadMore = enabled;
        return this;
    }

    /**
     * Loading more by scrolling to the end is not done here: this stand-in loads more only on a
     * pull-up (the app always passes false).
     */
    public RefreshLayout setEnableAutoLoadMore(boolean enabled) {
        return this;
    }

    public RefreshLayout setNoMoreData(boolean noMoreData) {
        mNoMoreData = noMoreData;
        updateIndicators();
        return this;
    }

    public RefreshLayout setOnRefreshListener(OnRefreshListener listener) {
        mRefreshListener = listener;
        return this;
    }

    /** Also turns loading more on, unless setEnableLoadMore was called before. */
    public RefreshLayout setOnLoadMoreListener(OnLoadMoreListener listener) {
        mLoadMoreListener = listener;
        mEnableLoadMore = mEnableLoadMore || (!mManualLoadMore && listener != null);
        return this;
    }

    /**
     * The header starts closing straight away here; the library waits a short while after
     * finishRefresh, showing the header's finished state, before it closes.
     */
    public RefreshLayout finishRefresh() {
        if (mState == STATE_REFRESHING) {
            mState = STATE_NONE;
        }
        if (mSpinner > 0 && !mDragging) {
            animateSpinner(0);
        } else {
            updateIndicators();
        }
        return this;
    }

    public RefreshLayout finishLoadMore() {
        if (mState == STATE_LOADING) {
            mState = STATE_NONE;
        }
        if (mSpinner < 0 && !mDragging) {
            animateSpinner(0);
        } else {
            updateIndicators();
        }
        return this;
    }

    public RefreshLayout finishLoadMoreWithNoMoreData() {
        finishLoadMore();
        return setNoMoreData(true);
    }

    /**
     * Opens the header and calls onRefresh (on the UI thread, once the view is attached). False
     * when refreshing is disabled or a refresh / load is already running.
     */
    public boolean autoRefresh() {
        if (!mEnableRefresh || mState != STATE_NONE) {
            return false;
        }
        mState = STATE_REFRESHING;
        post(new Runnable() {
            @Override
            public void run() {
                if (mState == STATE_REFRESHING) {
                    startRefresh();
                }
            }
        });
        return true;
    }
}
