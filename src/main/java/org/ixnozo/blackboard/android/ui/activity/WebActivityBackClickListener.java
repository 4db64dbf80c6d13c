package org.ixnozo.blackboard.android.ui.activity;

import android.view.View;

/** Back goes back in the page history first, then closes. */
class WebActivityBackClickListener implements View.OnClickListener {
    private final WebActivity activity;

    WebActivityBackClickListener(WebActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        if (activity.webView.canGoBack()) {
            activity.webView.goBack();
        } else {
            activity.finish();
        }
    }
}
