/*
 * Click handler for the checkbox on the user's own row in GrowthContactAdapter. It reports the
 * click to EventDispatcher, then calls onMoreClick, which sends the tagged ContactItem to the
 * more-click listener.
 */
package org.ixnozo.blackboard.android.features.growth.adapter;

import android.view.View;

import com.ixravel.hunter.library.event.EventDispatcher;

final class ExpandClickListener implements View.OnClickListener {
    private final GrowthContactAdapter adapter;

    ExpandClickListener(GrowthContactAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onClick(View v) {
        EventDispatcher.onViewClick(v);
        adapter.onMoreClick(v);
    }
}
