/*
 * Forwards a tap on a notification's content area to NotificationAdapter.onContentClick, after
 * first reporting the view to EventDispatcher.onViewClick.
 */
package org.ixnozo.blackboard.android.features.user.adapter;

import android.view.View;

import com.ixravel.hunter.library.event.EventDispatcher;

final class ContentClickListener implements View.OnClickListener {
    private final NotificationAdapter adapter;


    ContentClickListener(NotificationAdapter adapter) {
        this.adapter = adapter;
    }


    @Override
    public void onClick(View v) {
        EventDispatcher.onViewClick(v);
        adapter.onContentClick(v);
    }
}
