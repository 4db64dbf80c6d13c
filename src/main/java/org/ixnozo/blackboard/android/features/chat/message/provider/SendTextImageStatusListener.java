/*
 * Click handler for a teacher's unread label in a text-image row. It reports the click to
 * EventDispatcher, then SendTextImageDelegate.onStatusClick reads the message from the label's
 * tag.
 */
package org.ixnozo.blackboard.android.features.chat.message.provider;

import android.view.View;

import com.ixravel.hunter.library.event.EventDispatcher;

final class SendTextImageStatusListener implements View.OnClickListener {
    private final SendTextImageDelegate owner;

    SendTextImageStatusListener(SendTextImageDelegate owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        EventDispatcher.onViewClick(v);
        owner.onStatusClick(v);
    }
}
