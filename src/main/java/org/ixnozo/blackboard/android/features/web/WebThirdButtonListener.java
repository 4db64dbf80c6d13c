package org.ixnozo.blackboard.android.features.web;

import android.view.View;

import com.ixravel.hunter.library.event.EventDispatcher;

/**
 * Click listener that passes the view to EventDispatcher and then asks WebActivity to open the
 * page with another app, passing the clicked view.
 */
final class WebThirdButtonListener implements View.OnClickListener {

    private final WebActivity activity;

    WebThirdButtonListener(WebActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        EventDispatcher.onViewClick(view);
        activity.openWithOtherApp(view);
    }
}
