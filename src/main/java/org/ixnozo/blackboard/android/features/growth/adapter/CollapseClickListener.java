/*
 * Click handler for the root of the user's own row in GrowthContactAdapter. It reports the click
 * to EventDispatcher, then calls onMoreItemClick, which sends the row's tagged ContactItem to the
 * more-click listener.
 */
package org.ixnozo.blackboard.android.features.growth.adapter;

import android.view.View;

import com.ixravel.hunter.library.event.EventDispatcher;

final class CollapseClickListener implements View.OnClickListener {
    private final GrowthContactAdapter adapter;

    CollapseClickListener(GrowthContactAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onClick(View v) {
        EventDispatcher.onViewClick(v);
        adapter.onMoreItemClick(v);
    }
}
