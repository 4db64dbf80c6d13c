/*
 * Hands the WebView's load progress, 0 to 100, to the hosting activity's shared progress bar, so
 * the bar fills as a page loads.
 */
package org.ixnozo.blackboard.android.ui.activity;

import android.webkit.WebChromeClient;
import android.webkit.WebView;

/** Shows the page's loading progress. */
class WebActivityChromeClient extends WebChromeClient {
    private final WebActivity activity;

    WebActivityChromeClient(WebActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        activity.progressBar.setProgress(newProgress);
    }
}
