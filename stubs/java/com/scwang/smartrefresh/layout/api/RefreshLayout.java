// Stand-in for SmartRefreshLayout 1.x (com.scwang.smartrefresh.layout) RefreshLayout, with the obfuscated members the
// app also calls on it (b = set listener, n = finishRefresh, m = finishLoadMore, h = setEnableLoadMore, g = setEnableRefresh,
// j = autoRefresh; a(boolean)/b(boolean) = setEnableLoadMore/setEnableRefresh, a(listener) = set listener,
// g() = finishRefresh, i() = finishLoadMore).
package com.scwang.smartrefresh.layout.api;

import com.scwang.smartrefresh.layout.a.j;
import com.scwang.smartrefresh.layout.b.b;
import com.scwang.smartrefresh.layout.b.d;
import com.scwang.smartrefresh.layout.constant.RefreshState;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

public interface RefreshLayout {
    RefreshLayout setEnableRefresh(boolean enabled);

    RefreshLayout setEnableLoadMore(boolean enabled);

    RefreshLayout setOnRefreshListener(OnRefreshListener listener);

    RefreshLayout setOnLoadMoreListener(OnLoadMoreListener listener);

    RefreshLayout finishRefresh();

    RefreshLayout finishLoadMore();

    boolean autoRefresh();

    RefreshState getState();

    RefreshLayout b(d listener);

    RefreshLayout b(b listener);

    RefreshLayout n();

    RefreshLayout m();

    RefreshLayout h(boolean enabled);

    RefreshLayout g(boolean enabled);

    boolean j();

    RefreshLayout a(boolean enabled);

    RefreshLayout b(boolean enabled);

    RefreshLayout a(d listener);

    RefreshLayout a(b listener);

    RefreshLayout a(j decider);

    RefreshLayout g();

    RefreshLayout i();
}
