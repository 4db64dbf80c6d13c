/*
 * Item click handler for the image grid. It holds the message bound when convert created it,
 * reports the click to EventDispatcher, then asks ReceiveImagesProvider to preview the image at
 * the clicked position. A new instance is made on each bind, so the message matches the row.
 */
package org.ixnozo.blackboard.android.features.chat.message.provider;

import android.view.View;
import android.widget.AdapterView;

import com.ixravel.hunter.library.event.EventDispatcher;
import com.ixravel.logic.model.privatechat.PrivateChatMessage;

final class GridItemClickListener implements AdapterView.OnItemClickListener {

    private final ReceiveImagesProvider provider;
    private final PrivateChatMessage item;

    GridItemClickListener(ReceiveImagesProvider provider, PrivateChatMessage item) {
        this.provider = provider;
        this.item = item;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        EventDispatcher.onItemClick(this, parent, view, position, id);
        this.provider.onGridItemClick(this.item, parent, view, position, id);
    }

}
