/*
 * Turns an AdapterView item click into a call to SendTextImageDelegate.onImageItemClick with the
 * same arguments plus a fixed message, reporting the click to EventDispatcher.onItemClick first.
 */
package org.ixnozo.blackboard.android.features.chat.message.provider;

import android.view.View;
import android.widget.AdapterView;

import com.ixravel.hunter.library.event.EventDispatcher;
import com.ixravel.logic.model.privatechat.PrivateChatMessage;

final class MessageItemClickListener implements AdapterView.OnItemClickListener {
    private final SendTextImageDelegate owner;
    /**
     * Fixed at construction, so each listener stays tied to one message rather than reading it
     * from the clicked view.
     */
    private final PrivateChatMessage message;

    MessageItemClickListener(SendTextImageDelegate owner, PrivateChatMessage message) {
        this.owner = owner;
        this.message = message;
    }

    @Override
    public void onItemClick(AdapterView parent, View view, int position, long id) {
        EventDispatcher.onItemClick(this, parent, view, position, id);
        owner.onImageItemClick(message, parent, view, position, id);
    }
}
