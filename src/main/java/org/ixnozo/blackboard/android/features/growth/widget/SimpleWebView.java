/*
 * A WebView that configures itself on construction and loads app pages through loadPage. loadPage
 * rewrites the given address into an http(s) URL and, for a logged-in user, appends the session
 * token when isXiaoheibanHost accepts the URL. A LoadingDialog shown by loadPage is dismissed by
 * PageWebViewClient when a page finishes or fails. In-page http(s) links stay in this view, while
 * mailto, geo and tel links and downloads go to other apps through ACTION_VIEW intents. JsBridge,
 * exposed to page scripts as JSAction, opens URLs through an intent carrying the withoutToken
 * extra. destroy clears the initialized flag, so the next loadPage reruns initSettings.
 */
package org.ixnozo.blackboard.android.features.growth.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.util.AttributeSet;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.common.module.DebugFlags;
import com.ixravel.commons.AppConfig;
import com.ixravel.logic.entity.Myself;

import io.reactivex.android.schedulers.AndroidSchedulers;

import org.ixnozo.blackboard.android.R;
import org.ixnozo.blackboard.android.ui.dialog.LoadingDialog;

public class SimpleWebView extends WebView {
    /**
     * Set by initSettings and cleared by destroy; loadPage checks it.
     */
    private boolean initialized = false;
    private String currentUrl;
    private LoadingDialog loadingDialog;

    public SimpleWebView(Context context) {
        super(context);
        initSettings();
    }

    public SimpleWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initSettings();
    }

    private void initSettings() {
        initialized = true;

        if (loadingDialog == null) {
            // Created once and reused when initSettings runs again.
            loadingDialog = new LoadingDialog(getContext());
        }

        WebSettings settings = getSettings();

        // 设置WebView debug
        if (DebugFlags.isDebugEnabled() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            setWebContentsDebuggingEnabled(true);
        }

        //添加WebView 代理字段
        String agent = settings.getUserAgentString();
        // Servers see the default agent string followed by ",DawnBlackBoard".
        settings.setUserAgentString(agent + ",DawnBlackBoard");

        // 设置setJavaScriptEnabled
        settings.setJavaScriptEnabled(true);

        // 设置可以支持缩放
        settings.setSupportZoom(true);

        // 设置使用宽视口
        settings.setUseWideViewPort(true);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            settings.setPluginState(WebSettings.PluginState.ON);
            settings.setAllowFileAccessFromFileURLs(true);
            settings.setDomStorageEnabled(true);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }

        // Page scripts reach these methods as JSAction.openUrl(...).
        addJavascriptInterface(new SimpleWebView.JsBridge(), "JSAction");
        setWebViewClient(new SimpleWebView.PageWebViewClient());
        setDownloadListener(new SimpleWebView.ExternalDownloadListener());

        setWebChromeClient(new WebChromeClient() {
            @Override
            public Bitmap getDefaultVideoPoster() {
                Bitmap bitmap = super.getDefaultVideoPoster();
                // Falls back to a bundled play icon when the platform gives no poster, but only
                // when the context is an Activity.
                if (bitmap == null && getContext() instanceof Activity) {
                    bitmap = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.ic_video_play);
                }
                return bitmap;
            }
        });

    }

    public void loadPage(String pageUrl) {
        this.currentUrl = pageUrl;

        if (!initialized) {
            initSettings();
        }

        // Shown before the URL rewrite; PageWebViewClient dismisses it on finish or error.
        loadingDialog.show();

        // JsBridge.openUrl builds addresses with this prefix. Here the first 18 characters are cut
        // off before the rewrites below.
        if (pageUrl.startsWith("ixnozo_blackboard:\\")) {
            pageUrl = pageUrl.substring(18);
        }

        pageUrl = pageUrl.replaceAll("ixnozo://", "https://");

        if (!pageUrl.startsWith("http://") && !pageUrl.startsWith("https://")) {
            pageUrl = "https://" + pageUrl;
        }

        if (Myself.get().isLogin()) {
            // Chooses the separator: with base B, the URL B/page?a=1 gets &token=..., while B/page
            // gets ?token=.... The token is added only when isXiaoheibanHost accepts the URL.
            if (pageUrl.indexOf("?") > 0) {
                if (isXiaoheibanHost(pageUrl)) {
                    pageUrl = pageUrl + "&token=" + Myself.get().getToken();
                }
            } else {
                if (isXiaoheibanHost(pageUrl)) {
                    pageUrl = pageUrl + "?token=" + Myself.get().getToken();
                }
            }
        }

        loadUrl(pageUrl);
    }

    private static boolean isXiaoheibanHost(String url) {
        // Any backslash rejects the URL outright, before parsing.
        if (url.indexOf('\\') >= 0) {
            return false;
        }
        Uri uri = Uri.parse(url);
        String host = uri.getHost();
        if (host == null || uri.getUserInfo() != null) {
            return false;
        }
        // The final test is a plain prefix match against the configured base address plus a slash,
        // so base B accepts B/x but not Bx.
        return url.startsWith(AppConfig.instance.serverConfig().getBaseAddress() + "/");
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Leaving the window destroys the view, and the overridden destroy also resets
        // initialized.
        destroy();
    }

    @Override
    public void destroy() {
        super.destroy();
        initialized = false;
    }

    class PageWebViewClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // These schemes are handed to another app only from an Activity context, and are
            // consumed either way.
            if (url.startsWith("mailto:") || url.startsWith("geo:") || url.startsWith("tel:")) {
                if (getContext() instanceof Activity) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    getContext().startActivity(intent);
                }
                return true;
            } else if (url.startsWith("http://") || url.startsWith("https://")) {
                // http(s) links load in this same view. Every other scheme falls through and is
                // also consumed with true, so it is not opened.
                view.loadUrl(url);
                return true;
            }

            return true;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // The window-token check keeps the dialog from being dismissed after the view has left
            // its window.
            if (loadingDialog != null && loadingDialog.isShowing() && SimpleWebView.this.getWindowToken() != null) {
                loadingDialog.dismiss();
            }
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            if (loadingDialog != null && loadingDialog.isShowing() && SimpleWebView.this.getWindowToken() != null) {
                loadingDialog.dismiss();
            }
        }

    }

    private class ExternalDownloadListener implements DownloadListener {

        @Override
        public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
            // Downloads open the URL in whatever app handles ACTION_VIEW. Nothing is fetched here,
            // and nothing happens outside an Activity context.
            if (getContext() instanceof Activity) {
                Uri uri = Uri.parse(url);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                getContext().startActivity(intent);
            }
        }
    }

    final class JsBridge {
        @JavascriptInterface
        public void openUrl(final String url) {
            // JavascriptInterface methods run on a WebView background thread, so the intent is
            // started from the main thread.
            AndroidSchedulers.mainThread().createWorker().schedule(() -> {
                if (getContext() instanceof Activity) {
                    Uri uri = Uri.parse("ixnozo_blackboard:\\" + url);
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(uri);
                    // The withoutToken extra travels with the intent to whichever screen handles
                    // it.
                    intent.putExtra("withoutToken", true);
                    getContext().startActivity(intent);
                }
            });
        }
    }
}
