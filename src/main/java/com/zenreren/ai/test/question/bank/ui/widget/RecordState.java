/*
 * Shows a fixed 150×105 dp popup, non-focusable and with a transparent background, centred on the
 * activity window, that displays recording loudness through a RecordingState view. setDecibel
 * turns a stream of decibel readings into a level passed to setRate, relative to the minimum and
 * maximum readings seen so far.
 */
package com.zenreren.ai.test.question.bank.ui.widget;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;

import com.zenreren.ai.test.base.base.BasePopWindow;
import com.zenreren.ai.test.base.lib.Constant;
import com.zenreren.ai.test.question.bank.R;
import com.zenreren.ai.test.question.bank.view.RecordingState;

public class RecordState extends BasePopWindow {

    private RecordingState mState;

    private double mMaxDecibel;
    private double mMinDecibel;
    private int mIndex;

    public RecordState(Activity activity) {
        super(activity);
    }

    @Override
    protected int getLayoutResID() {
        return R.layout.ai_question_layout_recording_state;
    }

    @Override
    protected void onCreate(View contentView) {
        int width = (int) (Constant.DP * 150);
        int height = (int) (Constant.DP * 105);
        // 创建PopupWindow对象
        mPopupWindow = new PopupWindow(contentView, width, height);
        // 设置PopupWindow属性
        mPopupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        mPopupWindow.setFocusable(false);
        mPopupWindow.setOutsideTouchable(false);
        mPopupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    @Override
    protected void initView(View contentView) {
        mState = contentView.findViewById(R.id.v_state);
    }

    public void show() {
        View decorView = mActivity.getWindow().getDecorView();
        mPopupWindow.showAtLocation(decorView, Gravity.CENTER, 0, 0);
    }

    public void setDecibel(double d) {
        // While both bounds are still zero, the reading only seeds the range and no level is
        // drawn.
        if (mMaxDecibel == 0 && mMinDecibel == 0) {
            mMaxDecibel = d;
            mMinDecibel = d;
            return;
        }
        mIndex++;
        // Only every third reading after the seed refreshes the view. For example, min 40, max 60
        // and d 55 give (15/20)*7 = 5.25, truncated to level 5. Readings outside the range seen so
        // far give a level below 0 or above 7, because the bounds are widened only afterwards.
        if (mIndex == 3) {
            double interval = mMaxDecibel - mMinDecibel;
            // Equal min and max would divide by zero, so the interval falls back to 1.
            if (interval == 0) {
                interval = 1;
            }
            int level = (int) ((d - mMinDecibel) / interval * 7);
            mState.setRate(level);
            mIndex = 0;
        }
        mMaxDecibel = Math.max(mMaxDecibel, d);
        mMinDecibel = Math.min(mMinDecibel, d);
    }
}
