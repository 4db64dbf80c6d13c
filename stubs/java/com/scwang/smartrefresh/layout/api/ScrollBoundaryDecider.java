// Stand-in for SmartRefreshLayout 1.x (com.scwang.smartrefresh.layout) ScrollBoundaryDecider: whether the content may be pulled to refresh or to load more.
package com.scwang.smartrefresh.layout.api;

import android.view.View;

public interface ScrollBoundaryDecider {
    boolean canRefresh(View content);

    boolean canLoadMore(View content);
}
