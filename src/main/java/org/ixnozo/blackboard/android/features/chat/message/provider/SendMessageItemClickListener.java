/*
 * Item-click handler for the image grid in a SendMessageDelegate row. It keeps the message the
 * grid was bound to and reports the click to EventDispatcher. It then passes the message and tap
 * position to onImageItemClick, which fetches the tapped Image from the grid's adapter for
 * preview.
 */
package org.ixnozo.blackboard.android.features.chat.message.provider;

import android.view.View;
import android.widget.AdapterView;

import com.ixravel.hunter.library.event.EventDispatcher;
import com.ixravel.logic.model.privatechat.PrivateChatMessage;

final class SendMessageItemClickListener implements AdapterView.OnItemClickListener {
    private final SendMessageDelegate owner;
    private final PrivateChatMessage message;

    SendMessageItemClickListener(SendMessageDelegate owner, PrivateChatMessage message) {
        this.owner = owner;
        this.message = message;
    }

    @Override
    public void onItemClick(AdapterView parent, View view, int position, long id) {
        EventDispatcher.onItemClick(this, parent, view, position, id);
        owner.onImageItemClick(message, parent, view, position, id);
    }
}
