/*
 * Click handler for the type 3 row's text in GrowthContactAdapter. It reports the click to
 * EventDispatcher, then calls onUncheckAll, which passes false to the check-all listener.
 */
package org.ixnozo.blackboard.android.features.growth.adapter;

import android.view.View;

import com.ixravel.hunter.library.event.EventDispatcher;

final class UnselectAllClickListener implements View.OnClickListener {
    private final GrowthContactAdapter adapter;

    UnselectAllClickListener(GrowthContactAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onClick(View v) {
        EventDispatcher.onViewClick(v);
        adapter.onUncheckAll(v);
    }
}
