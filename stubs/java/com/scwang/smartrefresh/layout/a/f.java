// Stand-in for SmartRefreshLayout 1.x (com.scwang.smartrefresh.layout): RefreshFooter under its obfuscated name.
package com.scwang.smartrefresh.layout.a;

import com.scwang.smartrefresh.layout.api.RefreshFooter;

public interface f extends RefreshFooter {
}
