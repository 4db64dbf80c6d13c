// Stand-in for SmartRefreshLayout 1.x (com.scwang.smartrefresh.layout) RefreshFooter.
package com.scwang.smartrefresh.layout.api;

public interface RefreshFooter extends RefreshInternal {
    /** @return whether the footer shows the no-more-data state itself. */
    boolean setNoMoreData(boolean noMoreData);
}
