/*
 * Tracks touch gestures and focus for one input field used with a soft keyboard. Screens forward
 * touch events to dispatchTouchEvent, which hides the keyboard and drops focus through
 * setFocusable on a press outside a focused field. isClick keeps the press coordinates between
 * calls, so an instance serves one gesture stream.
 */
package com.zenreren.ai.test.question.bank.util;

import android.app.Activity;
import android.view.MotionEvent;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import com.zenreren.ai.test.base.lib.Constant;
import com.zenreren.ai.test.base.lib.SoftInput;

/**
 * 软键盘与输入框状态：键盘打开时输入框获取焦点，关闭时失去焦点；键盘打开时点击输入框以外的地方收起键盘。
 */
public class SoftInputState {

    /**
     * 按下与抬起之间的移动距离不超过该值时视为点击
     */
    private final float mTouchSlop = Constant.DP * 8;
    /**
     * Screen coordinates of the last ACTION_DOWN, read by the following ACTION_UP.
     */
    private float mDownX, mDownY;

    /**
     * 设置输入框是否处于输入状态
     *
     * @param input     输入框
     * @param focusable true获取焦点显示光标，false失去焦点隐藏光标
     */
    public void setFocusable(EditText input, boolean focusable) {
        if (input == null) {
            return;
        }
        if (focusable) {
            input.setFocusable(true);
            input.setFocusableInTouchMode(true);
            input.setCursorVisible(true);
            input.requestFocus();
        } else {
            // Losing input only hides the cursor and clears focus; the field stays focusable, so a
            // later tap can focus it again.
            input.setCursorVisible(false);
            input.clearFocus();
        }
    }

    /**
     * 判断一次触摸是否是点击：抬起时与按下位置相差不超过移动阈值
     */
    public boolean isClick(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = event.getRawX();
                mDownY = event.getRawY();
                return false;
            case MotionEvent.ACTION_UP:
                // Each axis is checked on its own against the slop, so the tolerated area is a
                // square rather than a circle.
                return Math.abs(event.getRawX() - mDownX) <= mTouchSlop
                        && Math.abs(event.getRawY() - mDownY) <= mTouchSlop;
            default:
                return false;
        }
    }

    public boolean dispatchTouchEvent(MotionEvent event, Fragment fragment, EditText input) {
        // getActivity returns null when the fragment is detached, and the overload below treats
        // that as not consumed.
        return dispatchTouchEvent(event, fragment.getActivity(), input);
    }

    /**
     * 输入框处于输入状态时，按下输入框以外的位置收起软键盘并消费该事件
     *
     * @return 是否消费了事件
     */
    public boolean dispatchTouchEvent(MotionEvent event, Activity activity, EditText input) {
        if (activity == null || input == null || event.getAction() != MotionEvent.ACTION_DOWN) {
            return false;
        }
        if (input.isFocused() && SoftInput.shouldHideInput(input, event)) {
            SoftInput.hideSoftInput(input.getWindowToken(), activity.getApplicationContext());
            setFocusable(input, false);
            // Returning true consumes the press so it does not also reach the view underneath.
            return true;
        }
        return false;
    }
}
