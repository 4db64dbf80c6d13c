// Stand-in for JsBridge (com.github.lzyzsd:jsbridge): BridgeWebViewClient.
package com.github.lzyzsd.jsbridge;

import android.webkit.WebViewClient;

/**
 * Overrides nothing here, unlike JsBridge, whose client intercepts the bridge's URLs and injects
 * its script when a page finishes loading.
 */
public class BridgeWebViewClient extends WebViewClient {
    private final BridgeWebView webView;

    public BridgeWebViewClient(BridgeWebView webView) {
        this.webView = webView;
    }
}
