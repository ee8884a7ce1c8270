/*
 * ScrollView that passes each new vertical scroll offset to one optional OnScrollListener.
 */
package com.zenreren.ai.test.student.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

//可监听滚动的ScrollView
public class CompatScrollView extends ScrollView {
    private OnScrollListener mOnScrollListener;

    public CompatScrollView(Context context) {
        super(context);
    }

    public CompatScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CompatScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public CompatScrollView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        // Scrolling with no listener set only does the normal ScrollView work.
        if (mOnScrollListener != null) {
            mOnScrollListener.onScroll(t);
        }
    }

    /**
     * Replaces any earlier listener; passing null stops the callbacks.
     */
    public void setOnScrollListener(OnScrollListener listener) {
        mOnScrollListener = listener;
    }

    public interface OnScrollListener {
        void onScroll(int y);
    }
}
