/*
 * Adds a full-width progress bar, five times Constant.DP pixels tall, to a given FrameLayout when
 * constructed, then passes show/hide and progress updates on to that bar.
 */
package com.zenreren.ai.test.examination.ui.widget;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.zenreren.ai.test.base.lib.Constant;
import com.zenreren.ai.test.examination.view.WaitProgressView;

public class WaitRect {

    private WaitProgressView mWaitProgressView;

    public WaitRect(Activity activity, FrameLayout flRoot) {
        int height = (int) (Constant.DP * 5);
        mWaitProgressView = new WaitProgressView(activity);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                height
        );
        // Bottom gravity pins the bar to the lower edge of the root.
        lp.gravity = Gravity.BOTTOM;
        flRoot.addView(mWaitProgressView, lp);
    }

    public void setVisible(boolean visible) {
        if (visible) {
            mWaitProgressView.setVisibility(View.VISIBLE);
        } else {
            mWaitProgressView.setVisibility(View.GONE);
        }
    }

    /**
     * The view clamps the value to 0..1, so 1.5 draws a full bar.
     */
    public void setProgress(double progress) {
        mWaitProgressView.notifyProgress(progress);
    }
}
