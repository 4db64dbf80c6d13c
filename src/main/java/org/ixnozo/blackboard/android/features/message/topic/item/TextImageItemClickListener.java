/*
 * Relays a grid cell tap to either a TextImageItem or a TextImageMessageItem, after first
 * reporting it to EventDispatcher. Each constructor sets one of the two targets and leaves the
 * other null.
 */
package org.ixnozo.blackboard.android.features.message.topic.item;

import android.view.View;
import android.widget.AdapterView;

import com.ixravel.hunter.library.event.EventDispatcher;

final class TextImageItemClickListener implements AdapterView.OnItemClickListener {
    private final TextImageItem _owner;
    private final TextImageMessageItem item;
    TextImageItemClickListener(TextImageItem self) {
        this._owner = self;
        this.item = null;
    }
    TextImageItemClickListener(TextImageMessageItem item) {
        this._owner = null;
        this.item = item;
    }
    @Override public void onItemClick(AdapterView parent, View view, int position, long id) {
        EventDispatcher.onItemClick(this, parent, view, position, id);
        // The item target is used when it is set; otherwise the owner, set by the other
        // constructor, handles the tap.
        if (item != null) {
            item.onImageClicked(parent, view, position, id);
        } else {
            _owner.onGridItemClick(parent, view, position, id);
        }
    }
}
