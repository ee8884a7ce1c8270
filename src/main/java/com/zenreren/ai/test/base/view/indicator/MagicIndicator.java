/*
 * Holds at most one ScaleCircleNavigator, sized to fill this container, and forwards page scroll
 * and selection events to it. When no navigator is set, those events are dropped.
 */
package com.zenreren.ai.test.base.view.indicator;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * 页面指示器容器：持有一个导航器（如ScaleCircleNavigator），并把ViewPager的滑动事件转交给它。
 * 通过ViewPagerHelper.bind与ViewPager绑定。
 */
public class MagicIndicator extends FrameLayout {

    private ScaleCircleNavigator mNavigator;

    public MagicIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * 设置导航器，替换之前的导航器并铺满本容器
     */
    public void setNavigator(ScaleCircleNavigator navigator) {
        // Setting the same navigator again does nothing, so it is not removed and added back.
        if (mNavigator == navigator) {
            return;
        }
        removeAllViews();
        mNavigator = navigator;
        // Passing null just empties the container.
        if (navigator != null) {
            addView(navigator, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
    }

    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (mNavigator != null) {
            mNavigator.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
    }

    public void onPageSelected(int position) {
        if (mNavigator != null) {
            mNavigator.onPageSelected(position);
        }
    }
}
