/*
 * Keeps navigation inside the activity's WebView and drives the screen around it: the progress bar
 * appears when a page starts, then hides when it finishes, and the title bar takes the page title.
 */
package org.ixnozo.blackboard.android.ui.activity;

import android.graphics.Bitmap;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/** Opens links in the same view; the progress bar shows while a page loads. */
class WebActivityViewClient extends WebViewClient {
    private final WebActivity activity;

    WebActivityViewClient(WebActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // Loading the URL here and returning true keeps the system from handing links to another
        // app.
        view.loadUrl(url);
        return true;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        activity.progressBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        activity.progressBar.setVisibility(View.GONE);
        activity.titleBar.setMiddleText(view.getTitle());
    }
}
