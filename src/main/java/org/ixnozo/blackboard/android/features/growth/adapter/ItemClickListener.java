/*
 * Click handler for the root of classroom (type 0) rows in GrowthContactAdapter. It reports the
 * click to EventDispatcher, then calls onItemClick, which sends the tagged ContactItem to the
 * item-click listener.
 */
package org.ixnozo.blackboard.android.features.growth.adapter;

import android.view.View;

import com.ixravel.hunter.library.event.EventDispatcher;

final class ItemClickListener implements View.OnClickListener {
    private final GrowthContactAdapter adapter;

    ItemClickListener(GrowthContactAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onClick(View v) {
        EventDispatcher.onViewClick(v);
        adapter.onItemClick(v);
    }
}
