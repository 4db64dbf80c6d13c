/*
 * Item-click handler for a sent-image row's grid. It keeps the message the grid was bound to and
 * reports the click to EventDispatcher. It then passes the message and tap position to
 * SendImageDelegate.onImageItemClick, which looks up the tapped Image in the grid's adapter.
 */
package org.ixnozo.blackboard.android.features.chat.message.provider;

import android.view.View;
import android.widget.AdapterView;

import com.ixravel.hunter.library.event.EventDispatcher;
import com.ixravel.logic.model.privatechat.PrivateChatMessage;

final class SendImageItemClickListener implements AdapterView.OnItemClickListener {
    private final SendImageDelegate owner;
    private final PrivateChatMessage message;

    SendImageItemClickListener(SendImageDelegate owner, PrivateChatMessage message) {
        this.owner = owner;
        this.message = message;
    }

    @Override
    public void onItemClick(AdapterView parent, View view, int position, long id) {
        EventDispatcher.onItemClick(this, parent, view, position, id);
        owner.onImageItemClick(message, parent, view, position, id);
    }
}
