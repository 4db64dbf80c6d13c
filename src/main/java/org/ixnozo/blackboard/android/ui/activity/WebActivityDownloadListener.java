/*
 * When the WebView meets a download, the URL goes to whatever app handles ACTION_VIEW for it
 * rather than being fetched inside the view.
 */
package org.ixnozo.blackboard.android.ui.activity;

import android.content.Intent;
import android.net.Uri;
import android.webkit.DownloadListener;

/** A download link is handed to the browser. */
class WebActivityDownloadListener implements DownloadListener {
    private final WebActivity activity;

    WebActivityDownloadListener(WebActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
        // User agent, disposition, MIME type and length are ignored, so only the URL reaches the
        // intent.
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }
}
