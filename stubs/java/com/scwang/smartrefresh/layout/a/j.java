// Stand-in for SmartRefreshLayout 1.x (com.scwang.smartrefresh.layout): ScrollBoundaryDecider under its obfuscated name (a = canRefresh, b = canLoadMore).
package com.scwang.smartrefresh.layout.a;

import android.view.View;

public interface j {
    boolean a(View content);

    boolean b(View content);
}
