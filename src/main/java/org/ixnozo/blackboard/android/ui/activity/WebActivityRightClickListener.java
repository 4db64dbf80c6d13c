/*
 * The title bar's right button closes the web screen outright, skipping any page history the
 * WebView still holds.
 */
package org.ixnozo.blackboard.android.ui.activity;

import android.view.View;

/** Close. */
class WebActivityRightClickListener implements View.OnClickListener {
    private final WebActivity activity;

    WebActivityRightClickListener(WebActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.finish();
    }
}
