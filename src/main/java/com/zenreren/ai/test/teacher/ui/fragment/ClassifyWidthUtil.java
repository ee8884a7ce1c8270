/*
 * Caps a view's width at an equal share of the screen width, so the view keeps its natural width
 * unless its content is wider than that share.
 */
package com.zenreren.ai.test.teacher.ui.fragment;

import android.view.View;
import android.view.ViewGroup;

import com.zenreren.ai.test.base.lib.ScreenSizeUtil;

public class ClassifyWidthUtil {

    /**
     * 调整宽度
     *
     * @param view  需要调整宽度的控件
     * @param width 屏幕宽度被等分的份数，控件宽度最多为其中一份
     */
    public static void adjust(View view, int width) {

        // Example: on a 1080 px wide screen with width 2, the cap is 540 px. The width argument
        // must be above zero, or the integer division throws.
        int maxWidth = ScreenSizeUtil.getScreenWidth(view.getContext().getApplicationContext()) / width;

        // The UNSPECIFIED width spec lets the view report the full width its content wants, which
        // is then compared to the cap.
        view.measure(View.MeasureSpec.makeMeasureSpec(10, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(10, View.MeasureSpec.AT_MOST));

        int measuredWidth = view.getMeasuredWidth();
        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();

        // A content width of 700 px against a 540 px cap clamps the view to 540 px. At 400 px it
        // stays WRAP_CONTENT.
        if (measuredWidth > maxWidth) {

            layoutParams.width = maxWidth;

        } else {

            layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        }
        view.setLayoutParams(layoutParams);
    }
}
