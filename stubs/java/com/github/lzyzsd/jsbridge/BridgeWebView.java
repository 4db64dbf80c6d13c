// Stand-in for JsBridge (com.github.lzyzsd:jsbridge): BridgeWebView, a WebView keeping the handlers JS may call by name.
// a() readies a pooled view for a new page, d() drops every handler when it is released.
package com.github.lzyzsd.jsbridge;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

import java.util.HashMap;
import java.util.Map;

public class BridgeWebView extends WebView {
    private final Map<String, BridgeHandler> messageHandlers = new HashMap<>();

    public BridgeWebView(Context context) {
        super(context);
        a();
    }

    public BridgeWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        a();
    }

    public void a() {
        getSettings().setJavaScriptEnabled(true);
        setWebViewClient(new BridgeWebViewClient(this));
    }

    public void registerHandler(String handlerName, BridgeHandler handler) {
        if (handler != null) {
            messageHandlers.put(handlerName, handler);
        }
    }

    public void d() {
        messageHandlers.clear();
    }
}
