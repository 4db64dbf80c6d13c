// Stand-in for SmartRefreshLayout 1.x (com.scwang.smartrefresh.layout): OnLoadMoreListener under its obfuscated name (a = onLoadMore).
package com.scwang.smartrefresh.layout.b;

import com.scwang.smartrefresh.layout.a.i;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;

public interface b extends OnLoadMoreListener {
    void a(i refreshLayout);

    @Override
    default void onLoadMore(RefreshLayout refreshLayout) {
        a((i) refreshLayout);
    }
}
