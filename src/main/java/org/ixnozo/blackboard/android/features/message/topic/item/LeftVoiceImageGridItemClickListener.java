/*
 * Routes a tap on one image cell of a voice-and-image row to LeftVoiceImageItem.onGridItemClick,
 * after reporting it through EventDispatcher.onItemClick.
 */
package org.ixnozo.blackboard.android.features.message.topic.item;

import android.view.View;
import android.widget.AdapterView;

import com.ixravel.hunter.library.event.EventDispatcher;

final class LeftVoiceImageGridItemClickListener implements AdapterView.OnItemClickListener {
    private final LeftVoiceImageItem owner;

    LeftVoiceImageGridItemClickListener(LeftVoiceImageItem owner) {
        this.owner = owner;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        EventDispatcher.onItemClick(this, adapterView, view, i, l);
        // The index i is the tapped cell's position in the grid, and the owner starts the image
        // preview at it.
        owner.onGridItemClick(adapterView, view, i, l);
    }
}
