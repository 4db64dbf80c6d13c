/*
 * Withdraw button handler bound to one activity item: reports the click, then has the adapter
 * confirm before deleting that item's record, but only on enabled (author-owned) buttons.
 */
package org.ixnozo.blackboard.android.features.message.weekly.adapter;

import android.view.View;

import com.ixravel.hunter.library.event.EventDispatcher;
import com.ixravel.logic.model.growth.GrowthActivity;

final class WithdrawClickListener implements View.OnClickListener {
    private final WeeklyActivityAdapter adapter;
    private final GrowthActivity activity;

    WithdrawClickListener(WeeklyActivityAdapter adapter, GrowthActivity growthActivity) {
        this.adapter = adapter;
        this.activity = growthActivity;
    }

    @Override
    public void onClick(View view) {
        EventDispatcher.onViewClick(view);
        adapter.withdraw(activity,view);
    }
}
