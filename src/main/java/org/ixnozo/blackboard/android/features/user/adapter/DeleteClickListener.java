/*
 * Forwards a tap on a notification's delete button to NotificationAdapter.onDeleteClick, after
 * first reporting the view to EventDispatcher.onViewClick.
 */
package org.ixnozo.blackboard.android.features.user.adapter;

import android.view.View;

import com.ixravel.hunter.library.event.EventDispatcher;

final class DeleteClickListener implements View.OnClickListener {
    private final NotificationAdapter adapter;


    DeleteClickListener(NotificationAdapter adapter) {
        this.adapter = adapter;
    }


    @Override
    public void onClick(View v) {
        EventDispatcher.onViewClick(v);
        adapter.onDeleteClick(v);
    }
}
