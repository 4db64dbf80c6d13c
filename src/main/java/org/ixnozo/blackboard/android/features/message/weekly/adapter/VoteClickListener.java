/*
 * Vote button handler bound to one activity item: reports the click, then passes the item to the
 * adapter, which ignores the tap while a vote is in flight.
 */
package org.ixnozo.blackboard.android.features.message.weekly.adapter;

import android.view.View;

import com.ixravel.hunter.library.event.EventDispatcher;
import com.ixravel.logic.model.growth.GrowthActivity;

final class VoteClickListener implements View.OnClickListener {
    private final WeeklyActivityAdapter adapter;
    private final GrowthActivity activity;

    VoteClickListener(WeeklyActivityAdapter adapter, GrowthActivity growthActivity) {
        this.adapter = adapter;
        this.activity = growthActivity;
    }

    @Override
    public void onClick(View view) {
        EventDispatcher.onViewClick(view);
        adapter.vote(activity,view);
    }
}
