/*
 * Intercepts single taps that land on a header drawn by StickyRecyclerHeadersDecoration and
 * reports them to OnHeaderClickListener. Every event passes through a GestureDetector in
 * onInterceptTouchEvent. When the single-tap-up handler finds a recorded header rectangle under
 * the touch, the detector returns true, and the RecyclerView gives the gesture to this listener
 * instead of the items. Hit testing therefore relies on the rectangles from the last onDrawOver.
 */
package com.zenreren.ai.test.base.view.sticky;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.SoundEffectConstants;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * 分组头部的点击监听，加到RecyclerView的OnItemTouchListener中。
 * 点在某个已画出的头部上时回调OnHeaderClickListener，并拦截这次点击，不再传给头部下面的条目。
 */
public class StickyRecyclerHeadersTouchListener implements RecyclerView.OnItemTouchListener {

    private final GestureDetector mTapDetector;
    private final RecyclerView mRecyclerView;
    private final StickyRecyclerHeadersDecoration mDecoration;
    private OnHeaderClickListener mOnHeaderClickListener;

    public StickyRecyclerHeadersTouchListener(RecyclerView recyclerView, StickyRecyclerHeadersDecoration decoration) {
        mRecyclerView = recyclerView;
        mDecoration = decoration;
        mTapDetector = new GestureDetector(recyclerView.getContext(), new SingleTapDetector());
    }

    public void setOnHeaderClickListener(OnHeaderClickListener listener) {
        mOnHeaderClickListener = listener;
    }

    @Override
    public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
        // With no listener set, the detector never sees the events and all touches pass through.
        if (mOnHeaderClickListener == null) {
            return false;
        }
        // 识别到头部上的点击时拦截
        return mTapDetector.onTouchEvent(e);
    }

    @Override
    public void onTouchEvent(RecyclerView rv, MotionEvent e) {
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
    }

    private class SingleTapDetector extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            int position = mDecoration.findHeaderPositionUnder((int) e.getX(), (int) e.getY());
            if (position == -1) {
                return false;
            }
            RecyclerView.Adapter adapter = mRecyclerView.getAdapter();
            // The position comes from the last drawn frame, so it is checked against the current
            // adapter size before use.
            if (!(adapter instanceof StickyRecyclerHeadersAdapter) || position >= adapter.getItemCount()) {
                return false;
            }
            // Returns the cached header view, or builds a new one if the cache was cleared.
            View header = mDecoration.getHeaderView(mRecyclerView, position);
            long headerId = ((StickyRecyclerHeadersAdapter) adapter).getHeaderId(position);
            mOnHeaderClickListener.onHeaderClick(header, position, headerId);
            // The RecyclerView plays the click sound, since the tap never reaches the header view
            // itself.
            mRecyclerView.playSoundEffect(SoundEffectConstants.CLICK);
            return true;
        }
    }

    public interface OnHeaderClickListener {
        void onHeaderClick(View header, int position, long headerId);
    }
}
