// Stand-in for SmartRefreshLayout 1.x's com.scwang.smartrefresh.layout.api.RefreshLayout (not
// served here): the refresh container as the listeners receive it; SmartRefreshLayout implements
// it. The app calls nothing through it.
package com.scwang.smartrefresh.layout.api;

public interface RefreshLayout {
}
