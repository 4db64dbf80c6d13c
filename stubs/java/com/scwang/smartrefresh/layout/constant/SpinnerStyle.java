// Stand-in for SmartRefreshLayout 1.x (com.scwang.smartrefresh.layout) SpinnerStyle.
package com.scwang.smartrefresh.layout.constant;

public enum SpinnerStyle {
    Translate
}
