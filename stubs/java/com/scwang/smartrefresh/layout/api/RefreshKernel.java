// Stand-in for SmartRefreshLayout 1.x (com.scwang.smartrefresh.layout) RefreshKernel: handed to headers and footers in onInitialized.
package com.scwang.smartrefresh.layout.api;

public interface RefreshKernel {
}
