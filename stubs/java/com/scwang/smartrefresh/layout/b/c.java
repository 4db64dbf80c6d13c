// Stand-in for SmartRefreshLayout 1.x (com.scwang.smartrefresh.layout): the header-moving callback of OnMultiPurposeListener under its obfuscated name.
package com.scwang.smartrefresh.layout.b;

import com.scwang.smartrefresh.layout.a.f;

public interface c {
    void a(f header, boolean isDragging, float percent, int offset, int headerHeight, int maxDragHeight);
}
