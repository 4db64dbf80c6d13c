// Stand-in for Apache/Taobao Weex SDK (NestedContainer).
package com.taobao.weex.ui.component;

public interface NestedContainer {
}
