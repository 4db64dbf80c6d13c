package org.ixnozo.blackboard.android.features.web;

import android.view.View;

import com.ixravel.hunter.library.event.EventDispatcher;

/**
 * The 'open with another app' bar of an attachment page.
 */
final class OtherAppClickListener implements View.OnClickListener {

    private final WebActivity activity;

    OtherAppClickListener(WebActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        EventDispatcher.onViewClick(v);
        activity.openWithOtherApp(v);
    }
}
