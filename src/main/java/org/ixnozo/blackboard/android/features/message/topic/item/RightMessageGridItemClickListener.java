/*
 * Routes a tap on one image cell of an outgoing combined row to RightMessageItem.onGridItemClick,
 * after reporting it through EventDispatcher.onItemClick.
 */
package org.ixnozo.blackboard.android.features.message.topic.item;

import android.view.View;
import android.widget.AdapterView;

import com.ixravel.hunter.library.event.EventDispatcher;

final class RightMessageGridItemClickListener implements AdapterView.OnItemClickListener {
    private final RightMessageItem owner;

    RightMessageGridItemClickListener(RightMessageItem owner) {
        this.owner = owner;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        EventDispatcher.onItemClick(this, adapterView, view, i, l);
        // The index i is the tapped cell's position, and the owner starts the image preview from
        // it.
        owner.onGridItemClick(adapterView, view, i, l);
    }
}
