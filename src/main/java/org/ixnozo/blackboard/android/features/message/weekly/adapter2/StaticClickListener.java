/*
 * Stateless click listener shared through the single INSTANCE field; clicks are reported to
 * EventDispatcher, then passed to the adapter's static onEmptyClick.
 */
package org.ixnozo.blackboard.android.features.message.weekly.adapter2;

import android.view.View;

import com.ixravel.hunter.library.event.EventDispatcher;

final class StaticClickListener implements View.OnClickListener {
    static final View.OnClickListener INSTANCE = new StaticClickListener();

    private StaticClickListener() {
    }

    @Override
    public void onClick(View v) {
        EventDispatcher.onViewClick(v);
        WeeklyActivityAdapter.onEmptyClick(v);
    }
}
