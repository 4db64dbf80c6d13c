/*
 * Grid item click listener that passes a tap on an image cell to EventDispatcher and then to
 * SendVoiceImageHolder, together with the message it was built with.
 */
package org.ixnozo.blackboard.android.features.chat.message.provider;

import android.view.View;
import android.widget.AdapterView;

import com.ixravel.hunter.library.event.EventDispatcher;
import com.ixravel.logic.model.privatechat.PrivateChatMessage;

final class GridItemClickListener2 implements AdapterView.OnItemClickListener {
    private final SendVoiceImageHolder holder;
    /**
     * Captured when the listener is made during a bind, so each instance belongs to exactly one
     * message.
     */
    private final PrivateChatMessage data;

    GridItemClickListener2(SendVoiceImageHolder holder, PrivateChatMessage data) {
        this.holder = holder;
        this.data = data;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // EventDispatcher sees the click before the holder handles it.
        EventDispatcher.onItemClick(this, parent, view, position, id);
        this.holder.onImageItemClick(data,parent, view, position, id);
    }
}
