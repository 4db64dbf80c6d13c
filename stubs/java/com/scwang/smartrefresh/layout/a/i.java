// Stand-in for SmartRefreshLayout 1.x (com.scwang.smartrefresh.layout): RefreshLayout under its obfuscated name and members (b = set listener, n = finishRefresh,
// m = finishLoadMore, h = setEnableLoadMore, j = autoRefresh).
package com.scwang.smartrefresh.layout.a;

import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.b.b;
import com.scwang.smartrefresh.layout.b.d;

public interface i extends RefreshLayout {
    i b(d listener);

    i b(b listener);

    i n();

    i m();

    i h(boolean enabled);

    boolean j();
}
