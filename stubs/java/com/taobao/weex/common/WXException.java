// Stand-in for Apache/Taobao Weex SDK (WXException).
package com.taobao.weex.common;

public class WXException extends Exception {
    public WXException(String message) {
        super(message);
    }
}
