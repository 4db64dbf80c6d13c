/*
 * Item click handler for the image grid of one chat message. It reports the click to
 * EventDispatcher with all item-click arguments, then passes the message captured at bind time and
 * the click details to the delegate, which previews the tapped image.
 */
package org.ixnozo.blackboard.android.features.chat.message.provider;

import android.view.View;
import android.widget.AdapterView;

import com.ixravel.hunter.library.event.EventDispatcher;
import com.ixravel.logic.model.privatechat.PrivateChatMessage;

final class ImageItemClickListener implements AdapterView.OnItemClickListener {
    private final ImageMessageDelegate delegate;
    private final PrivateChatMessage message;

    ImageItemClickListener(ImageMessageDelegate delegate, PrivateChatMessage message) {
        this.delegate = delegate;
        this.message = message;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        EventDispatcher.onItemClick(this, parent, view, position, id);
        delegate.onImageItemClick(message, parent, view, position, id);
    }
}
