// Stand-in for SmartRefreshLayout 1.x (com.scwang.smartrefresh.layout) OnMultiPurposeListener: only its header-moving callback.
package com.scwang.smartrefresh.layout.listener;

import com.scwang.smartrefresh.layout.api.RefreshHeader;

public interface OnMultiPurposeListener {
    void onHeaderMoving(RefreshHeader header, boolean isDragging, float percent, int offset, int headerHeight, int maxDragHeight);
}
