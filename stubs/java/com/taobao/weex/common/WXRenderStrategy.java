// Stand-in for Apache/Taobao Weex SDK (WXRenderStrategy).
package com.taobao.weex.common;

public enum WXRenderStrategy {
    APPEND_ASYNC
}
