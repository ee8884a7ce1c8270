/*
 * Horizontal layout for exactly two children. The second child gets its full natural width first,
 * and the first child's width is capped to whatever remains, so the first one shrinks rather than
 * pushing the second out of view. With any other child count, or a zero offered width, measuring
 * is left to LinearLayout unchanged.
 */
package com.zenreren.ai.test.base.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

public class EllipsizeEndLayout extends LinearLayout {

    public EllipsizeEndLayout(Context context) {
        this(context, null);
    }

    public EllipsizeEndLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public EllipsizeEndLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(LinearLayout.HORIZONTAL);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int parentRealWidth = MeasureSpec.getSize(widthMeasureSpec);
        int childCount = getChildCount();
        if (parentRealWidth > 0 && childCount == 2) {
            View child1 = getChildAt(0);
            View child2 = getChildAt(1);
            ViewGroup.MarginLayoutParams layoutParams1 = (ViewGroup.MarginLayoutParams) child1.getLayoutParams();
            ViewGroup.MarginLayoutParams layoutParams2 = (ViewGroup.MarginLayoutParams) child2.getLayoutParams();
            int parentWidth = parentRealWidth - (getPaddingLeft() + getPaddingRight() + layoutParams1.leftMargin + layoutParams1.rightMargin + layoutParams2.leftMargin + layoutParams2.rightMargin);
            child2.measure(MeasureSpec.makeMeasureSpec(parentWidth, MeasureSpec.UNSPECIFIED), heightMeasureSpec);
            int measuredWidth = child2.getMeasuredWidth();
            if (measuredWidth < parentWidth) {
                // Example: 300 px available and a 100 px second child leave 200; a first child
                // wanting 250 is fixed at 200, while one wanting 150 keeps 150.
                int defaultWidth = parentWidth - measuredWidth;
                child1.measure(MeasureSpec.makeMeasureSpec(parentWidth, MeasureSpec.UNSPECIFIED), heightMeasureSpec);
                if (child1.getMeasuredWidth() > defaultWidth) {
                    layoutParams1.width = defaultWidth;
                } else {
                    layoutParams1.width = child1.getMeasuredWidth();
                }
                // The width is written into the first child's layout params so the LinearLayout
                // pass below measures it at that size; if the second child fills the whole width,
                // the params are left as they were.
                child1.setLayoutParams(layoutParams1);
            }
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
