/*
 * Click handler for a teacher's unread label. After reporting to EventDispatcher,
 * SendImageDelegate.onStatusClick reads the message from the label's tag and decides what to do.
 */
package org.ixnozo.blackboard.android.features.chat.message.provider;

import android.view.View;

import com.ixravel.hunter.library.event.EventDispatcher;

final class SendImageStatusListener implements View.OnClickListener {
    private final SendImageDelegate owner;

    SendImageStatusListener(SendImageDelegate owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        EventDispatcher.onViewClick(v);
        owner.onStatusClick(v);
    }
}
