/*
 * Click listener for the fallback button FileDisplayActivity inflates when a file cannot be shown;
 * each click is reported to the event dispatcher, then passes the file to another app.
 */
package org.ixnozo.blackboard.android.support.attachment;

import android.view.View;

import com.ixravel.hunter.library.event.EventDispatcher;

final class OpenWithOtherClickListener implements View.OnClickListener {

    private final FileDisplayActivity activity;

    OpenWithOtherClickListener(FileDisplayActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        EventDispatcher.onViewClick(v);
        activity.openWithOtherApp(v);
    }
}
