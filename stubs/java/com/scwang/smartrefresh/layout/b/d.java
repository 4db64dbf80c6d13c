// Stand-in for SmartRefreshLayout 1.x (com.scwang.smartrefresh.layout): OnRefreshListener under its obfuscated name (a_ = onRefresh).
package com.scwang.smartrefresh.layout.b;

import com.scwang.smartrefresh.layout.a.i;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

public interface d extends OnRefreshListener {
    void a_(i refreshLayout);

    @Override
    default void onRefresh(RefreshLayout refreshLayout) {
        a_((i) refreshLayout);
    }
}
