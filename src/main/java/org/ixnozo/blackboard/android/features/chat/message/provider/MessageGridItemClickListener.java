/*
 * Click handler for the thumbnail grid of a received message: it reports the tap to
 * EventDispatcher, then passes the message captured at bind time plus the grid and position to
 * ReceiveMessageProvider.previewImage, which resolves the tapped Image.
 */
package org.ixnozo.blackboard.android.features.chat.message.provider;

import android.view.View;
import android.widget.AdapterView;

import com.ixravel.hunter.library.event.EventDispatcher;
import com.ixravel.logic.model.privatechat.PrivateChatMessage;

final class MessageGridItemClickListener implements AdapterView.OnItemClickListener {
    private final ReceiveMessageProvider provider;
    private final PrivateChatMessage message;

    MessageGridItemClickListener(ReceiveMessageProvider provider, PrivateChatMessage message) {
        this.provider = provider;
        this.message = message;
    }

    @Override
    public void onItemClick(AdapterView parent, View view, int position, long id) {
        EventDispatcher.onItemClick(this, parent, view, position, id);
        provider.previewImage(message, parent, view, position, id);
    }
}
