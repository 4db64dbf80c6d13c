/*
 * Click handler for the root of type 7 rows in GrowthContactAdapter. It reports the click to
 * EventDispatcher, then calls onSelfClick, which sends the tagged ContactItem to the self-click
 * listener.
 */
package org.ixnozo.blackboard.android.features.growth.adapter;

import android.view.View;

import com.ixravel.hunter.library.event.EventDispatcher;

final class SelfClickListener implements View.OnClickListener {
    private final GrowthContactAdapter adapter;

    SelfClickListener(GrowthContactAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onClick(View v) {
        EventDispatcher.onViewClick(v);
        adapter.onSelfClick(v);
    }
}
