/*
 * Click listener holding only the adapter; each click is reported to EventDispatcher, then handed
 * with its view to the adapter's onVoteClick.
 */
package org.ixnozo.blackboard.android.features.message.weekly.adapter2;

import android.view.View;

import com.ixravel.hunter.library.event.EventDispatcher;

final class ViewActionClickListener implements View.OnClickListener {
    private final WeeklyActivityAdapter adapter;

    ViewActionClickListener(WeeklyActivityAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onClick(View v) {
        EventDispatcher.onViewClick(v);
        adapter.onVoteClick(v);
    }
}
