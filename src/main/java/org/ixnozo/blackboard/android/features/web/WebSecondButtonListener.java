/*
 * Click listener that passes the view to EventDispatcher and then asks WebActivity to dismiss its
 * share dialog with the clicked view.
 */
package org.ixnozo.blackboard.android.features.web;

import android.view.View;

import com.ixravel.hunter.library.event.EventDispatcher;

final class WebSecondButtonListener implements View.OnClickListener {

    private final WebActivity activity;

    WebSecondButtonListener(WebActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        EventDispatcher.onViewClick(view);
        activity.dismissShareDialog(view);
    }
}
