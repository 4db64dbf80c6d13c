// Stand-in for Apache/Taobao Weex SDK (WXImageQuality).
package com.taobao.weex.dom;

public enum WXImageQuality {
    ORIGINAL, LOW, NORMAL, HIGH, AUTO
}
