// Stand-in for Apache/Taobao Weex SDK (JSCallback): a reply to a JS call.
package com.taobao.weex.bridge;

public interface JSCallback {
    void invoke(Object data);

    void invokeAndKeepAlive(Object data);
}
