package org.ixnozo.blackboard.android.ui.activity;

import android.net.Uri;
import android.os.Build;
import android.util.Log;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ProgressBar;

import com.ixravel.commons.AppConfig;

import org.ixnozo.blackboard.android.IConstant;
import org.ixnozo.blackboard.android.R;
import org.ixnozo.blackboard.android.ui.view.WebTitleBarView;

public class WebActivity extends BaseActivity implements IConstant {
    WebView webView;
    ProgressBar progressBar;
    WebTitleBarView titleBar;
    private String url;

    private void initWebView() {
        final Uri webUri = getIntent().getData();
        url = webUri.toString();
        if (url.startsWith("ixnozo_blackboard:\\")) {
            url = url.substring("ixnozo_blackboard:\\".length(), url.length());
        }

        WebSettings settings = webView.getSettings();

        settings.setJavaScriptEnabled(true);
        settings.setSupportZoom(true);
        settings.setBuiltInZoomControls(true);
        settings.setUseWideViewPort(true);

        // These three settings are applied only from API level 16.
        if (Build.VERSION.SDK_INT >= 16) {
            settings.setPluginState(WebSettings.PluginState.ON);
            settings.setAllowFileAccessFromFileURLs(true);
            settings.setDomStorageEnabled(true);
        }

        webView.setWebViewClient(new WebActivityViewClient(this));

        webView.setDownloadListener(new WebActivityDownloadListener(this));

        url = url.replaceAll("ixnozo://", "http://").replaceAll("%26", "&");

        if (!url.startsWith("http://") && !url.startsWith("https://"))
            url = "http://" + url;

        // 已登录时在应用自己的网页地址后附加 token
        if (getSession().isLoggedIn() && url.startsWith(AppConfig.instance.serverConfig().getBaseAddress() + "/")) {
            if (url.indexOf("?") > 0)
                url += "&token=" + getSession().getToken();
            else
                url += "?token=" + getSession().getToken();

        }

        // The regex replaces everything from "token=" up to the next '&' or the end of the URL, so
        // the logged URL never shows the token value.
        Log.e("url:", url.replaceAll("token=[^&]*", "token=***"));

        webView.loadUrl(url);

        webView.setWebChromeClient(new WebActivityChromeClient(this));
    }

    @Override
    protected void onDestroyHook() {

    }

    private void initTitleBar() {
        titleBar = (WebTitleBarView) findViewById(R.id.title_view);
        titleBar.setLeftBtnImage(R.drawable.bg_back_selector);
        titleBar.setRightBtnText("关闭");
        titleBar.setRightLayoutOnClicker(new WebActivityRightClickListener(this));
        titleBar.setLeftLayoutOnClicker(new WebActivityBackClickListener(this));
    }

    /**
     * webView and progressBar are found before initWebView uses them, and the title bar is set up
     * before the page starts loading.
     */
    @Override
    protected void initContent() {
        setContentView(R.layout.web_activity);
        webView = (WebView) findViewById(R.id.wb_content);
        progressBar = (ProgressBar) findViewById(R.id.pb_loading);
        initTitleBar();
        initWebView();
    }
}
