/*
 * Subscribes the indicator to a ViewPager's scroll and selection callbacks. It then selects the
 * pager's current item at once, so the dots are correct before any page change. Calling bind twice
 * adds a second listener.
 */
package com.zenreren.ai.test.base.view.indicator;

import androidx.viewpager.widget.ViewPager;

/**
 * 把ViewPager的翻页事件同步给MagicIndicator
 */
public class ViewPagerHelper {

    /**
     * The navigator's circle count should already be set, because onPageSelected ignores positions
     * outside that count.
     */
    public static void bind(final MagicIndicator magicIndicator, ViewPager viewPager) {
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                magicIndicator.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }

            @Override
            public void onPageSelected(int position) {
                magicIndicator.onPageSelected(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        // 绑定时同步一次当前页
        magicIndicator.onPageSelected(viewPager.getCurrentItem());
    }
}
