/*
 * Click listener fixed to one list position at construction; each click is reported to
 * EventDispatcher, then the position and view are passed to the adapter's openDetailComments.
 */
package org.ixnozo.blackboard.android.features.message.weekly.adapter2;

import android.view.View;

import com.ixravel.hunter.library.event.EventDispatcher;

final class PositionActionClickListener implements View.OnClickListener {
    private final WeeklyActivityAdapter adapter;
    private final int position;

    PositionActionClickListener(WeeklyActivityAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        EventDispatcher.onViewClick(v);
        adapter.openDetailComments(position, v);
    }
}
