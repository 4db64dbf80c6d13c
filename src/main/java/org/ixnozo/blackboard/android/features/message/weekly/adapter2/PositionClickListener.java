/*
 * Click listener fixed to one list position at construction; each click is reported to
 * EventDispatcher, then the position and view go to the adapter's openDetailView.
 */
package org.ixnozo.blackboard.android.features.message.weekly.adapter2;

import android.view.View;

import com.ixravel.hunter.library.event.EventDispatcher;

final class PositionClickListener implements View.OnClickListener {
    private final WeeklyActivityAdapter adapter;
    private final int position;

    PositionClickListener(WeeklyActivityAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        EventDispatcher.onViewClick(v);
        adapter.openDetailView(position, v);
    }
}
