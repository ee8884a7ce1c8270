// Stand-in for SmartRefreshLayout 1.x's com.scwang.smartrefresh.layout.util.SmartUtil (not served
// here): the scroll check the app uses.
package com.scwang.smartrefresh.layout.util;

import android.view.View;

public class SmartUtil {

    /**
     * @param direction negative: can the view scroll up (towards its start), positive: down
     */
    public static boolean canScrollVertically(View targetView, int direction) {
        return targetView.canScrollVertically(direction);
    }
}
