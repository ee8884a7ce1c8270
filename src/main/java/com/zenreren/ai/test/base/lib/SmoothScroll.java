package com.zenreren.ai.test.base.lib;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Smoothly scrolls a RecyclerView until the item at a position sits at its top. An item below
 * the visible range is first scrolled into view, and the rest of the way is done once that scroll
 * has stopped.
 */
public class SmoothScroll {
    private RecyclerView mRecyclerView;
    // 目标项在屏幕外时，滚动停止后还需再移动一次
    private boolean mShouldScroll;
    private int mToPosition;

    public SmoothScroll(RecyclerView recyclerView) {
        mRecyclerView = recyclerView;
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                if (mShouldScroll && newState == RecyclerView.SCROLL_STATE_IDLE) {
                    mShouldScroll = false;
                    smoothMoveToPosition(mToPosition);
                }
            }
        });
    }

    public void smoothMoveToPosition(int position) {
        if (mRecyclerView.getChildCount() == 0) {
            mRecyclerView.scrollToPosition(position);
            return;
        }
        View firstChild = mRecyclerView.getChildAt(0);
        View lastChild = mRecyclerView.getChildAt(mRecyclerView.getChildCount() - 1);
        int firstItem = mRecyclerView.getChildLayoutPosition(firstChild);
        int lastItem = mRecyclerView.getChildLayoutPosition(lastChild);
        if (position < firstItem) {
            // 目标在第一个可见项之前，直接滚动即可到达顶部
            mRecyclerView.smoothScrollToPosition(position);
        } else if (position <= lastItem) {
            // 目标可见，把它移到顶部
            int movePosition = position - firstItem;
            if (movePosition >= 0 && movePosition < mRecyclerView.getChildCount()) {
                int top = mRecyclerView.getChildAt(movePosition).getTop();
                mRecyclerView.smoothScrollBy(0, top);
            }
        } else {
            // 目标在最后一个可见项之后，先滚动到可见，停止后再移到顶部
            mRecyclerView.smoothScrollToPosition(position);
            mToPosition = position;
            mShouldScroll = true;
        }
    }
}
