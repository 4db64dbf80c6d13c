package org.ixnozo.blackboard.android.features.message.topic.item;

import android.view.View;
import android.widget.AdapterView;

import com.ixravel.hunter.library.event.EventDispatcher;

/**
 * Forwards grid image taps to the item after reporting the click to EventDispatcher.
 */
final class TextImageItemClickListener implements AdapterView.OnItemClickListener {

    private final TextImageMessageItem item;

    TextImageItemClickListener(TextImageMessageItem item) {
        this.item = item;
    }

    @Override
    public void onItemClick(AdapterView parent, View view, int position, long id) {
        EventDispatcher.onItemClick(this, parent, view, position, id);
        item.onImageClicked(parent, view, position, id);
    }
}
