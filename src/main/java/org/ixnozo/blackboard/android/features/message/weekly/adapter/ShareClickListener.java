/*
 * Share button handler bound to one activity item: reports the click, then has the adapter open
 * the share sheet for that item together with the adapter's activity info.
 */
package org.ixnozo.blackboard.android.features.message.weekly.adapter;

import android.view.View;

import com.ixravel.hunter.library.event.EventDispatcher;
import com.ixravel.logic.model.growth.GrowthActivity;

final class ShareClickListener implements View.OnClickListener {
    private final WeeklyActivityAdapter adapter;
    private final GrowthActivity activity;

    ShareClickListener(WeeklyActivityAdapter adapter, GrowthActivity growthActivity) {
        this.adapter = adapter;
        this.activity = growthActivity;
    }

    @Override
    public void onClick(View view) {
        EventDispatcher.onViewClick(view);
        adapter.share(activity,view);
    }
}
