/*
 * Click listener bound to one GrowthActivity entry; it reports the click to EventDispatcher and
 * then passes that entry and the clicked view to the adapter's onCopyClick.
 */
package org.ixnozo.blackboard.android.features.message.weekly.adapter2;

import android.view.View;

import com.ixravel.hunter.library.event.EventDispatcher;
import com.ixravel.logic.model.growth.GrowthActivity;

final class ActivityClickListener implements View.OnClickListener {
    private final WeeklyActivityAdapter adapter;
    private final GrowthActivity activity;

    ActivityClickListener(WeeklyActivityAdapter adapter, GrowthActivity activity) {
        this.adapter = adapter;
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        EventDispatcher.onViewClick(v);
        adapter.onCopyClick(activity, v);
    }
}
