/*
 * Vertical wheel that lays out only the adapter views near its center. Every item has the fixed
 * height mItemSize, taken from measuring the selected item. The whole scroll state is the single
 * number mSelectedSlot * mItemSize + mOffset, and setScrollPosition splits a new value back into a
 * centered slot and a remainder, then lays the children out again from recycled views. Drags
 * change that number directly, while flings and settles drive it through a Scroller and
 * mFlingRunnable. onMovementFinished snaps to a whole item before notifying OnEndFlingListener. In
 * cycle mode, slots run past both ends and are mapped into range by modulo.
 */
package com.zenreren.ai.test.base.view.wheel;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.SoundEffectConstants;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.Scroller;
import android.widget.SpinnerAdapter;

import java.util.ArrayList;

/**
 * 画廊式选择控件：适配器的各项等距排成一列，选中项居中。拖动或快速滑动后自动对齐到最近的一项，
 * 点击某项则滚动到该项；每次由用户操作引起的滚动停止后回调OnEndFlingListener。
 * 竖直排列（WheelView即用此排列）。可设置循环滚动（首尾相接）。
 */
public class TosGallery extends ViewGroup {

    public static final int INVALID_POSITION = -1;

    /**
     * 未设置高度时显示的项数
     */
    private static final int DEFAULT_VISIBLE_COUNT = 5;
    /**
     * Duration in milliseconds of settle and tap scrolls.
     */
    private static final int SETTLE_DURATION = 200;

    private SpinnerAdapter mAdapter;
    private DataSetObserver mDataSetObserver;
    private OnEndFlingListener mOnEndFlingListener;

    private boolean mIsScrollCycle;

    /**
     * 每项的高度
     */
    private int mItemSize;
    /**
     * Fallback item height of 40 dp, used when there is no data or the measured item has no
     * height.
     */
    private int mDefaultItemSize;
    /**
     * 居中的槽位。循环滚动时可超出[0, count)，对应的适配器位置取模得到
     */
    private int mSelectedSlot;
    /**
     * 相对于居中槽位的偏移（像素），对齐时为0
     */
    private int mOffset;

    private Scroller mScroller;
    private VelocityTracker mVelocityTracker;
    private int mTouchSlop;
    private int mMinFlingVelocity;
    private int mMaxFlingVelocity;
    private float mDownMotion;
    private float mLastMotion;
    private boolean mIsBeingDragged;

    /**
     * Detached child views, reused as convertViews. layoutItems trims this list to two entries.
     */
    private final ArrayList<View> mRecycler = new ArrayList<>();

    /**
     * Runs once per animation frame and applies the Scroller's current y as the scroll position.
     * When the scroll ends, it hands over to onMovementFinished to snap and notify.
     */
    private final Runnable mFlingRunnable = new Runnable() {
        @Override
        public void run() {
            boolean more = mScroller.computeScrollOffset();
            setScrollPosition(mScroller.getCurrY());
            if (more && !mScroller.isFinished()) {
                postOnAnimation(this);
            } else {
                onMovementFinished();
            }
        }
    };

    public TosGallery(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        ViewConfiguration configuration = ViewConfiguration.get(context);
        mTouchSlop = configuration.getScaledTouchSlop();
        mMinFlingVelocity = configuration.getScaledMinimumFlingVelocity();
        mMaxFlingVelocity = configuration.getScaledMaximumFlingVelocity();
        mScroller = new Scroller(context);
        mDefaultItemSize = (int) (40 * context.getResources().getDisplayMetrics().density + 0.5f);
        mItemSize = mDefaultItemSize;
        setWillNotDraw(false);
    }

    /**
     * 设置是否循环滚动
     */
    public void setScrollCycle(boolean scrollCycle) {
        mIsScrollCycle = scrollCycle;
        int count = getCount();
        if (!scrollCycle && count > 0) {
            mSelectedSlot = getSelectedItemPosition();
        }
        // Any partial offset is dropped, so the wheel is redrawn aligned on its slot.
        mOffset = 0;
        requestLayout();
        invalidate();
    }

    public void setOnEndFlingListener(OnEndFlingListener listener) {
        mOnEndFlingListener = listener;
    }

    public void setAdapter(SpinnerAdapter adapter) {
        // The observer moves to the new adapter, so the old adapter no longer triggers layouts
        // here.
        if (mAdapter != null && mDataSetObserver != null) {
            mAdapter.unregisterDataSetObserver(mDataSetObserver);
        }
        stopMovement();
        mAdapter = adapter;
        // Old children and recycled views came from the old adapter and must not be passed as
        // convertViews to the new one.
        removeAllViewsInLayout();
        mRecycler.clear();
        mSelectedSlot = 0;
        mOffset = 0;
        if (adapter != null) {
            if (mDataSetObserver == null) {
                mDataSetObserver = new AdapterDataSetObserver();
            }
            adapter.registerDataSetObserver(mDataSetObserver);
        }
        requestLayout();
        invalidate();
    }

    private int getCount() {
        return mAdapter == null ? 0 : mAdapter.getCount();
    }

    /**
     * 选中（居中）项在适配器中的位置，没有数据时返回INVALID_POSITION
     */
    public int getSelectedItemPosition() {
        int count = getCount();
        if (count == 0) {
            return INVALID_POSITION;
        }
        // In cycle mode, slot -1 with 10 items maps to 9. Otherwise slots are clamped, so slot 12
        // maps to 9.
        return slotToPosition(mSelectedSlot, count);
    }

    /**
     * 直接选中某项（无动画，不回调OnEndFlingListener）
     */
    public void setSelection(int position) {
        stopMovement();
        int count = getCount();
        if (count > 0) {
            // Clamped only when there is data. With no data, the raw position is kept as the slot.
            position = Math.max(0, Math.min(count - 1, position));
        }
        mSelectedSlot = position;
        mOffset = 0;
        // Lays out immediately instead of waiting for a layout pass.
        layoutItems();
        invalidate();
    }

    private int slotToPosition(int slot, int count) {
        if (mIsScrollCycle) {
            // Java's % keeps the dividend's sign, hence the correction: -11 % 10 is -1, which maps
            // to 9.
            int position = slot % count;
            return position < 0 ? position + count : position;
        }
        return Math.max(0, Math.min(count - 1, slot));
    }

    /**
     * 居中槽位的中心的纵坐标
     */
    protected int getCenterOfGallery() {
        int top = getPaddingTop();
        return top + (getHeight() - top - getPaddingBottom()) / 2;
    }

    protected int getItemSize() {
        return mItemSize;
    }

    // ---------------------------------------------------------------- 测量与布局

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int verticalPadding = getPaddingTop() + getPaddingBottom();
        int horizontalPadding = getPaddingLeft() + getPaddingRight();

        int itemSize = 0;
        int widthWanted = 0;
        int count = getCount();
        if (count > 0) {
            // 用选中项量出每项的高度
            View child = obtainView(slotToPosition(mSelectedSlot, count));
            LayoutParams lp = child.getLayoutParams();
            int childWidthSpec = getChildMeasureSpec(widthMeasureSpec, horizontalPadding, lp.width);
            // The unspecified height lets the item report its natural height.
            int childHeightSpec = getChildMeasureSpec(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), 0, lp.height);
            child.measure(childWidthSpec, childHeightSpec);
            itemSize = child.getMeasuredHeight();
            widthWanted = child.getMeasuredWidth();
            // The measured view goes into the recycler so the next layout can reuse it.
            mRecycler.add(child);
        }
        mItemSize = itemSize > 0 ? itemSize : mDefaultItemSize;

        int width = resolveSize(widthWanted + horizontalPadding, widthMeasureSpec);
        // Without an exact height, five items are shown, so a 40 px item asks for 200 px plus
        // padding.
        int height = resolveSize(mItemSize * DEFAULT_VISIBLE_COUNT + verticalPadding, heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        layoutItems();
    }

    private View obtainView(int position) {
        View convertView = mRecycler.isEmpty() ? null : mRecycler.remove(mRecycler.size() - 1);
        View child = mAdapter.getView(position, convertView, this);
        LayoutParams lp = child.getLayoutParams();
        // Missing or foreign layout params are converted into this ViewGroup's own type.
        if (lp == null || !checkLayoutParams(lp)) {
            child.setLayoutParams(lp == null ? generateDefaultLayoutParams() : generateLayoutParams(lp));
        }
        return child;
    }

    /**
     * 按当前滚动位置摆放可见的各项，居中项设为选中状态
     */
    private void layoutItems() {
        // All current children become convertViews before the visible set is rebuilt.
        for (int i = 0; i < getChildCount(); i++) {
            mRecycler.add(getChildAt(i));
        }
        removeAllViewsInLayout();

        int count = getCount();
        // Nothing is placed before the view has a height, which also keeps the slot arithmetic
        // below meaningful.
        if (count == 0 || getHeight() == 0) {
            return;
        }

        int center = getCenterOfGallery();
        int left = getPaddingLeft();
        int width = getWidth() - left - getPaddingRight();
        // 居中槽位上下各需要的槽位数，多取一个以覆盖滚动中露出的部分
        int half = getHeight() / 2 / mItemSize + 2;

        // Example: a height of 200 with items of 40 gives half = 200/2/40 + 2 = 4, so slots from
        // selected-4 to selected+4 are created.
        for (int slot = mSelectedSlot - half; slot <= mSelectedSlot + half; slot++) {
            // Without cycling, slots past either end stay empty, which leaves blank space above
            // the first item and below the last.
            if (!mIsScrollCycle && (slot < 0 || slot >= count)) {
                continue;
            }
            View child = obtainView(slotToPosition(slot, count));
            addViewInLayout(child, -1, child.getLayoutParams(), true);

            child.measure(MeasureSpec.makeMeasureSpec(Math.max(0, width), MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(mItemSize, MeasureSpec.EXACTLY));

            // Slot centers sit mItemSize apart around the gallery center and are shifted up by
            // mOffset. With center 100, item 40 and offset 10, the selected item spans 70 to 110.
            int top = center + (slot - mSelectedSlot) * mItemSize - mOffset - mItemSize / 2;
            child.layout(left, top, left + width, top + mItemSize);
            // Only the centered slot is marked selected. In cycle mode, other slots showing the
            // same position stay unselected.
            child.setSelected(slot == mSelectedSlot);
        }
        // 多余的缓存不再需要
        while (mRecycler.size() > 2) {
            mRecycler.remove(mRecycler.size() - 1);
        }
    }

    // ---------------------------------------------------------------- 滚动

    private int getScrollPosition() {
        // Slot 3 with item 40 and offset -5 gives 115.
        return mSelectedSlot * mItemSize + mOffset;
    }

    private int getMinScroll() {
        // In cycle mode, half the int range serves as a practically unbounded limit in both
        // directions.
        return mIsScrollCycle ? Integer.MIN_VALUE / 2 : 0;
    }

    private int getMaxScroll() {
        // Without cycling, the range runs from 0 to (count - 1) item heights, so 10 items of 40 px
        // allow 0 to 360.
        return mIsScrollCycle ? Integer.MAX_VALUE / 2 : Math.max(0, getCount() - 1) * mItemSize;
    }

    private void setScrollPosition(int position) {
        position = Math.max(getMinScroll(), Math.min(getMaxScroll(), position));
        int oldSlot = mSelectedSlot;
        // Rounding picks the nearest slot, which keeps the offset within half an item. With item
        // 40, a position of 130 gives slot 3 and offset 10, while 140 gives slot 4 and offset -20.
        mSelectedSlot = Math.round((float) position / mItemSize);
        mOffset = position - mSelectedSlot * mItemSize;
        if (oldSlot != mSelectedSlot) {
            // 经过每一项时发出点击音（需开启音效）
            playSoundEffect(SoundEffectConstants.CLICK);
        }
        layoutItems();
        invalidate();
    }

    private int getAlignedPosition(int position) {
        // Rounds to the nearest whole item, then clamps, so 130 with item 40 becomes 120.
        int aligned = Math.round((float) position / mItemSize) * mItemSize;
        return Math.max(getMinScroll(), Math.min(getMaxScroll(), aligned));
    }

    private void fling(int velocity) {
        int start = getScrollPosition();
        // The Scroller's y axis runs along the scroll position, and the fling range equals the
        // scroll limits.
        mScroller.fling(0, start, 0, velocity, 0, 0, getMinScroll(), getMaxScroll());
        // 让惯性滚动正好停在某一项上
        mScroller.setFinalY(getAlignedPosition(mScroller.getFinalY()));
        // Any pending frame callback is dropped, so only one runnable drives the scroller.
        removeCallbacks(mFlingRunnable);
        postOnAnimation(mFlingRunnable);
    }

    private void scrollToPosition(int target) {
        int start = getScrollPosition();
        removeCallbacks(mFlingRunnable);
        // If already in place, it finishes at once, so the snap and notify logic still runs.
        if (start == target) {
            onMovementFinished();
            return;
        }
        // Example: from 130 to a target of 120, it animates -10 px over 200 ms.
        mScroller.startScroll(0, start, 0, target - start, SETTLE_DURATION);
        postOnAnimation(mFlingRunnable);
    }

    private void onMovementFinished() {
        if (getCount() == 0) {
            return;
        }
        int position = getScrollPosition();
        int aligned = getAlignedPosition(position);
        // A position between items, for example a drag released mid-item, first settles onto the
        // nearest item. This method runs again when that settle ends, and only then notifies.
        if (aligned != position) {
            scrollToPosition(aligned);
            return;
        }
        // For example, slot 23 with 10 items becomes slot 3, which shows the same item. The offset
        // is already zero because the position is aligned.
        if (mIsScrollCycle) {
            // 槽位归到[0, count)，避免数值无限增长
            mSelectedSlot = slotToPosition(mSelectedSlot, getCount());
            mOffset = 0;
            layoutItems();
        }
        // Called after every movement that ends aligned, including tap scrolls and scrolls that
        // were already in place.
        if (mOnEndFlingListener != null) {
            mOnEndFlingListener.onEndFling(this);
        }
    }

    private void stopMovement() {
        removeCallbacks(mFlingRunnable);
        // Stops the animation where it is, possibly between items. Callers either reset the
        // position or snap it themselves.
        mScroller.forceFinished(true);
        mIsBeingDragged = false;
    }

    // ---------------------------------------------------------------- 触摸

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // mDownMotion is the reference for the slop test, and mLastMotion is the last
                // point already applied to the scroll.
                mDownMotion = mLastMotion = ev.getY();
                // 正在滚动时按下，直接由自己接管
                mIsBeingDragged = !mScroller.isFinished();
                break;
            case MotionEvent.ACTION_MOVE:
                // Once the vertical movement passes touch slop, the gesture is taken away from the
                // children.
                if (!mIsBeingDragged && Math.abs(ev.getY() - mDownMotion) > mTouchSlop) {
                    startDrag(ev);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mIsBeingDragged = false;
                break;
            default:
                break;
        }
        // Returning true sends the rest of the gesture to onTouchEvent.
        return mIsBeingDragged;
    }

    private void startDrag(MotionEvent ev) {
        mIsBeingDragged = true;
        mLastMotion = ev.getY();
        ViewParent parent = getParent();
        if (parent != null) {
            // Stops scrolling parents from taking over the gesture once dragging has started.
            parent.requestDisallowInterceptTouchEvent(true);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Returning false here on DOWN means no further events of the gesture arrive.
        if (!isEnabled() || getCount() == 0) {
            return false;
        }
        if (mVelocityTracker == null) {
            mVelocityTracker = VelocityTracker.obtain();
        }
        mVelocityTracker.addMovement(ev);

        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Touching a moving wheel catches it. The touch counts as a drag, so lifting the
                // finger snaps instead of counting as a tap.
                if (!mScroller.isFinished()) {
                    mIsBeingDragged = true;
                }
                removeCallbacks(mFlingRunnable);
                mScroller.forceFinished(true);
                mDownMotion = mLastMotion = ev.getY();
                return true;
            case MotionEvent.ACTION_MOVE: {
                float motion = ev.getY();
                if (!mIsBeingDragged && Math.abs(motion - mDownMotion) > mTouchSlop) {
                    startDrag(ev);
                }
                if (mIsBeingDragged) {
                    // Moving the finger up gives a positive delta, which scrolls toward later
                    // items.
                    int delta = (int) (mLastMotion - motion);
                    if (delta != 0) {
                        setScrollPosition(getScrollPosition() + delta);
                        // Only the integer part of the movement is consumed, so fractional
                        // movement carries over to the next event.
                        mLastMotion -= delta;
                    }
                }
                return true;
            }
            case MotionEvent.ACTION_UP:
                if (mIsBeingDragged) {
                    // Velocity is in pixels per second, capped at the system maximum.
                    mVelocityTracker.computeCurrentVelocity(1000, mMaxFlingVelocity);
                    float velocity = mVelocityTracker.getYVelocity();
                    if (Math.abs(velocity) > mMinFlingVelocity) {
                        // Negated because finger velocity and scroll direction are opposite.
                        fling((int) -velocity);
                    } else {
                        scrollToPosition(getAlignedPosition(getScrollPosition()));
                    }
                } else {
                    // 点击：滚动到被点的那一项
                    float motion = ev.getY();
                    // Converts the tap's y into a slot. A tap 40 px below center, with item 40 and
                    // scroll 120, gives round((40 + 120) / 40) = slot 4.
                    int slot = Math.round((motion - getCenterOfGallery() + getScrollPosition()) / (float) mItemSize);
                    scrollToPosition(Math.max(getMinScroll(), Math.min(getMaxScroll(), slot * mItemSize)));
                    // Taps also go through performClick, so click listeners and accessibility
                    // services see them.
                    performClick();
                }
                // The tracker is recycled after every gesture and obtained again on the next
                // event.
                endTouch();
                return true;
            case MotionEvent.ACTION_CANCEL:
                if (mIsBeingDragged) {
                    scrollToPosition(getAlignedPosition(getScrollPosition()));
                }
                endTouch();
                return true;
            default:
                return true;
        }
    }

    private void endTouch() {
        mIsBeingDragged = false;
        if (mVelocityTracker != null) {
            mVelocityTracker.recycle();
            mVelocityTracker = null;
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (!mScroller.isFinished()) {
            // 停在最近的一项上
            stopMovement();
            // A running animation is snapped to the nearest item at once, without calling
            // OnEndFlingListener.
            setScrollPosition(getAlignedPosition(getScrollPosition()));
        }
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        // Default params fill the width. The item height is forced to mItemSize during layout
        // anyway.
        return new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new LayoutParams(getContext(), attrs);
    }

    @Override
    protected LayoutParams generateLayoutParams(LayoutParams p) {
        return new LayoutParams(p);
    }

    private class AdapterDataSetObserver extends DataSetObserver {

        @Override
        public void onChanged() {
            int count = getCount();
            if (count > 0) {
                // Keeps the selection in range for the new count. With cycling off, a count
                // dropping from 10 to 5 moves slot 8 to 4.
                mSelectedSlot = slotToPosition(mSelectedSlot, count);
            } else {
                mSelectedSlot = 0;
            }
            mOffset = 0;
            stopMovement();
            // Recycled views may not match the new data, so they are not reused.
            mRecycler.clear();
            requestLayout();
            invalidate();
        }

        @Override
        public void onInvalidated() {
            onChanged();
        }
    }

    /**
     * 滚动（拖动、快速滑动或点击引起）停止并对齐到某一项后回调
     */
    public interface OnEndFlingListener {
        void onEndFling(TosGallery v);
    }
}
