/*
 * Click handler for the root of type 8 rows in GrowthContactAdapter. It reports the click to
 * EventDispatcher, then calls onContactClick, which sends the tagged ContactItem to the item-click
 * listener.
 */
package org.ixnozo.blackboard.android.features.growth.adapter;

import android.view.View;

import com.ixravel.hunter.library.event.EventDispatcher;

final class ContactClickListener implements View.OnClickListener {
    private final GrowthContactAdapter adapter;

    ContactClickListener(GrowthContactAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onClick(View v) {
        EventDispatcher.onViewClick(v);
        adapter.onContactClick(v);
    }
}
