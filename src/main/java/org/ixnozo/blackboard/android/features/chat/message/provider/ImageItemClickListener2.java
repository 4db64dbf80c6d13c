/*
 * Grid item click handler bound to one message in ImageMessageProvider: each tap is first reported
 * to EventDispatcher, then forwarded with the captured message so the provider can look up the
 * tapped Image and ask for a preview.
 */
package org.ixnozo.blackboard.android.features.chat.message.provider;

import android.view.View;
import android.widget.AdapterView;

import com.ixravel.hunter.library.event.EventDispatcher;
import com.ixravel.logic.model.privatechat.PrivateChatMessage;

final class ImageItemClickListener2 implements AdapterView.OnItemClickListener {
    private final ImageMessageProvider provider;
    private final PrivateChatMessage message;

    ImageItemClickListener2(ImageMessageProvider provider, PrivateChatMessage message) {
        this.provider = provider;
        this.message = message;
    }

    @Override
    public void onItemClick(AdapterView parent, View view, int position, long id) {
        EventDispatcher.onItemClick(this, parent, view, position, id);
        provider.previewImage(message, parent, view, position, id);
    }
}
