/*
 * Relays a tap on a grid cell to VoiceImageItem.onGridItemClick, after reporting it to
 * EventDispatcher, so the cell index can be used to open the image preview.
 */
package org.ixnozo.blackboard.android.features.message.topic.item;

import android.view.View;
import android.widget.AdapterView;

import com.ixravel.hunter.library.event.EventDispatcher;

final class VoiceImageItemClickListener implements AdapterView.OnItemClickListener {
    private final VoiceImageItem _owner;
    VoiceImageItemClickListener(VoiceImageItem self) {
        this._owner = self;
    }
    @Override public void onItemClick(AdapterView parent, View view, int position, long id) {
        EventDispatcher.onItemClick(this, parent, view, position, id);
        _owner.onGridItemClick(parent, view, position, id);
    }
}
