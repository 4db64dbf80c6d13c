/*
 * Click handler for a teacher's unread label in a message row. After reporting to EventDispatcher,
 * SendMessageDelegate.onStatusClick reads the message from the label's tag.
 */
package org.ixnozo.blackboard.android.features.chat.message.provider;

import android.view.View;

import com.ixravel.hunter.library.event.EventDispatcher;

final class SendMessageStatusListener implements View.OnClickListener {
    private final SendMessageDelegate owner;

    SendMessageStatusListener(SendMessageDelegate owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        EventDispatcher.onViewClick(v);
        owner.onStatusClick(v);
    }
}
