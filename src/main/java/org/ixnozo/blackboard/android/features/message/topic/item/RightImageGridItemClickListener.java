/*
 * Routes a tap on one cell of an outgoing image grid to RightImageItem.onGridItemClick, after
 * reporting it through EventDispatcher.onItemClick.
 */
package org.ixnozo.blackboard.android.features.message.topic.item;

import android.view.View;
import android.widget.AdapterView;

import com.ixravel.hunter.library.event.EventDispatcher;

final class RightImageGridItemClickListener implements AdapterView.OnItemClickListener {
    private final RightImageItem owner;

    RightImageGridItemClickListener(RightImageItem owner) {
        this.owner = owner;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        EventDispatcher.onItemClick(this, adapterView, view, i, l);
        // The index i is the tapped image's position, and the owner uses it as the starting image
        // of the preview.
        owner.onGridItemClick(adapterView, view, i, l);
    }
}
