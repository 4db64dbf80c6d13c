/*
 * Click handler for the type 2 row's text in GrowthContactAdapter. It reports the click to
 * EventDispatcher, then calls onCheckAll, which passes true to the check-all listener.
 */
package org.ixnozo.blackboard.android.features.growth.adapter;

import android.view.View;

import com.ixravel.hunter.library.event.EventDispatcher;

final class SelectAllClickListener implements View.OnClickListener {
    private final GrowthContactAdapter adapter;

    SelectAllClickListener(GrowthContactAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onClick(View v) {
        EventDispatcher.onViewClick(v);
        adapter.onCheckAll(v);
    }
}
