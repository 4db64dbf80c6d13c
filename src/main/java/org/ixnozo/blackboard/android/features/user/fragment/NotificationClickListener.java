/*
 * Forwards clicks on the notification settings item: EventDispatcher sees the view first, then
 * UserFragment.onNotificationClick clears the new-notification flag and red dot and opens
 * notifications.
 */
package org.ixnozo.blackboard.android.features.user.fragment;

import android.view.View;

import com.ixravel.hunter.library.event.EventDispatcher;

final class NotificationClickListener implements View.OnClickListener {
    private final UserFragment fragment;

    NotificationClickListener(UserFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view){
        EventDispatcher.onViewClick(view);
        this.fragment.onNotificationClick(view);
    }
}
