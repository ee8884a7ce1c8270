/*
 * ViewPager that claims a touch gesture for paging once the finger moves horizontally further than
 * the touch slop and further than it moves vertically, so mostly vertical drags stay with child
 * views. The down position and the drag flag persist across calls for one gesture and are reset on
 * down, up and cancel.
 */
package com.zenreren.ai.test.base.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import androidx.viewpager.widget.ViewPager;

public class CompatViewPager extends ViewPager {
    private int mTouchSlop;
    private float mStartX;
    private float mStartY;
    private boolean mIsViewPagerDrag;

    public CompatViewPager(Context context) {
        this(context, null);
    }

    public CompatViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Touch slop in pixels, scaled for screen density by the platform.
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mStartY = ev.getY();
                mStartX = ev.getX();
                mIsViewPagerDrag = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (!mIsViewPagerDrag) {
                    float endY = ev.getY();
                    float endX = ev.getX();
                    float swipeX = Math.abs(endX - mStartX);
                    float swipeY = Math.abs(endY - mStartY);
                    // Example: from a down at (100, 100), a move to (130, 110) gives swipeX 30 and
                    // swipeY 10, which claims the gesture when the slop is under 30.
                    if (swipeX > mTouchSlop && swipeX > swipeY) {
                        mIsViewPagerDrag = true;
                        return true;
                    }
                } else {
                    return true;
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                mIsViewPagerDrag = false;
                break;
            case MotionEvent.ACTION_UP:
                mIsViewPagerDrag = false;
                break;
        }
        return super.onInterceptTouchEvent(ev);
    }
}
