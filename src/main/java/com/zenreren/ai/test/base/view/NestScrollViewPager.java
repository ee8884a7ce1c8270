/*
 * ViewPager with three optional controls over paging. With nested scrolling on, a child ViewPager
 * counts as scrollable unless it is on its first or last page and the drag points past that edge,
 * so the outer pager takes over only at the ends. Paging can be switched off. A two-index page
 * range can also be set: if paging moves before its first index or past its second, the rest of
 * that gesture is cancelled and no longer intercepted.
 */
package com.zenreren.ai.test.base.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

public class NestScrollViewPager extends ViewPager {

    private boolean mCanScroll = true;
    private boolean mIsNestScroll;
    /**
     * Set by onPageScrolled when paging leaves the range; cleared on the next down, or when the
     * gesture's end is turned into a cancel.
     */
    private boolean mIsOutRange;
    private int[] mScrollRange;

    public NestScrollViewPager(Context context) {
        this(context, null);
    }

    public NestScrollViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setNestScroll(boolean nest) {
        mIsNestScroll = nest;
    }

    @Override
    protected boolean canScroll(View v, boolean checkV, int dx, int x, int y) {
        if (mIsNestScroll && v != this && v instanceof ViewPager) {
            ViewPager viewPager = (ViewPager) v;
            int currentItem = viewPager.getCurrentItem();
            PagerAdapter adapter = viewPager.getAdapter();
            if (adapter == null) {
                return true;
            }
            // A positive dx drags toward the previous page, so the child cannot take it on its
            // first page; a negative dx is likewise refused on its last page.
            if ((currentItem == adapter.getCount() - 1 && dx < 0) || (currentItem == 0 && dx > 0)) {
                return false;
            }
            return true;
        }

        return super.canScroll(v, checkV, dx, x, y);
    }

    public void setCanScroll(boolean scroll) {
        this.mCanScroll = scroll;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            mIsOutRange = false;
        }
        if (mIsOutRange) {
            return false;
        }
        if (this.mCanScroll) {
            return super.onInterceptTouchEvent(ev);
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        int action = ev.getAction();
        if (action == MotionEvent.ACTION_MOVE) {
            if (!mCanScroll) {
                return true;
            }
            if (mIsOutRange) {
                // The move is passed on as a cancel so the drag stops where it is, and it is still
                // reported as consumed.
                ev.setAction(MotionEvent.ACTION_CANCEL);
                super.onTouchEvent(ev);
                return true;
            }
        } else if (action != MotionEvent.ACTION_DOWN) {
            if (mIsOutRange) {
                mIsOutRange = false;
                ev.setAction(MotionEvent.ACTION_CANCEL);
                super.onTouchEvent(ev);
                return true;
            }
        }
        return super.onTouchEvent(ev);
    }

    public void setScrollRange(int[] range) {
        // Accepts only null or a pair of unequal indexes; any other input keeps the current range.
        if (range == null || range.length == 2) {
            if (range == null || range[0] != range[1]) {
                mScrollRange = range;
            }
        }
    }

    @Override
    protected void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        super.onPageScrolled(position, positionOffset, positionOffsetPixels);
        if (mScrollRange != null) {
            int currentItem = getCurrentItem();
            float offsetPosition = position + positionOffset;
            if (currentItem == mScrollRange[0]) {
                if (offsetPosition < currentItem) {
                    mIsOutRange = true;
                }
            } else if (currentItem == mScrollRange[1] && offsetPosition > currentItem) {
                mIsOutRange = true;
            }
        }
    }
}
