/*
 * Builds the view tree for a web component and forwards navigation and messages to the bridge web
 * view. The constructor wires the web view, refresh frame and progress bar, and getView puts them
 * in a new root frame. destroy releases the web view; after that every loading, navigation and
 * message call does nothing, because each checks webView for null first. The origin given at
 * construction is both the base URL for inline HTML and the origin of posted messages.
 */
package org.ixnozo.blackboard.android.features.xp.widget;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.github.lzyzsd.jsbridge.BridgeWebView;
import com.taobao.weex.ui.view.IWebView;

import org.json.JSONObject;

import java.util.Map;

import org.ixnozo.blackboard.android.features.xp.weex.component.WXBridge;

/**
 * The web view of the XP bridge component: a JS-bridge web view inside a pull-refresh frame whose
 * spinner the page switches on and off, with a progress bar while a page loads.
 */
public class XpWebViewContainer implements IWebView {

    private final String origin;
    private final SwipeRefreshLayout refreshLayout;
    private final ProgressBar progressBar;
    private BridgeWebView webView;
    private WXBridge bridge;
    /**
     * Read by the progress callback on every update, so turning it back on only shows the bar at
     * the next progress change.
     */
    private boolean showLoading = true;

    public XpWebViewContainer(Context context, String origin) {
        this.origin = origin;
        webView = new BridgeWebView(context);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        refreshLayout = new SwipeRefreshLayout(context);
        // Disabled so a user's pull does nothing; the spinner moves only through
        // setPullRefreshing.
        refreshLayout.setEnabled(false);
        refreshLayout.addView(webView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        progressBar = new ProgressBar(context);
        progressBar.setVisibility(View.GONE);
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // Example: at 40% with loading shown the bar is visible; at 100%, or with loading
                // switched off, it is hidden.
                progressBar.setVisibility(showLoading && newProgress < 100 ? View.VISIBLE : View.GONE);
            }
        });
    }

    public BridgeWebView getBridgeView() {
        return webView;
    }

    /** The component whose JS handlers this view serves. */
    public void bindBridge(WXBridge bridge) {
        this.bridge = bridge;
    }

    public void setPullRefreshing(boolean refreshing) {
        refreshLayout.setRefreshing(refreshing);
    }

    /**
     * Each call makes a new root and adds the same refresh frame and bar to it; Android rejects
     * adding a view that already has a parent, so call this once.
     */
    public View getView() {
        FrameLayout root = new FrameLayout(refreshLayout.getContext());
        root.addView(refreshLayout, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT));
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT);
        params.gravity = android.view.Gravity.CENTER;
        root.addView(progressBar, params);
        return root;
    }

    public void destroy() {
        if (webView != null) {
            webView.removeAllViews();
            webView.destroy();
            // Clearing the field is what turns the guarded methods into no-ops; getBridgeView
            // returns null from here on.
            webView = null;
        }
        bridge = null;
    }

    public void loadUrl(String url) {
        if (webView != null) {
            webView.loadUrl(url);
        }
    }

    public void loadDataWithBaseURL(String source) {
        if (webView != null) {
            webView.loadDataWithBaseURL(origin, source, "text/html", "utf-8", null);
        }
    }

    public void reload() {
        if (webView != null) {
            webView.reload();
        }
    }

    public void goBack() {
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
        }
    }

    public void goForward() {
        if (webView != null && webView.canGoForward()) {
            webView.goForward();
        }
    }

    /** Dispatches a "message" event with the data to the page's window. */
    public void postMessage(Object msg) {
        if (webView == null) {
            return;
        }
        // A Map becomes a JSON object such as {"a":1}; anything else becomes a quoted JSON string,
        // so 42 is sent as "42" and null as "null".
        String data = msg instanceof Map ? new JSONObject((Map<?, ?>) msg).toString() : JSONObject.quote(String.valueOf(msg));
        webView.loadUrl("javascript:(function(){var initData={data:" + data + ",origin:" + JSONObject.quote(String.valueOf(origin))
                + "};window.dispatchEvent(new MessageEvent('message', initData));}())");
    }

    public void setShowLoading(boolean shown) {
        showLoading = shown;
        if (!shown) {
            progressBar.setVisibility(View.GONE);
        }
    }
}
