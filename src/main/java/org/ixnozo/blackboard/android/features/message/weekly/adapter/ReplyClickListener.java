/*
 * Reply row click handler: reports the click, then lets the adapter open the reply dialog for the
 * comment tagged on the view.
 */
package org.ixnozo.blackboard.android.features.message.weekly.adapter;

import android.view.View;

import com.ixravel.hunter.library.event.EventDispatcher;

final class ReplyClickListener implements View.OnClickListener {
    private final WeeklyActivityAdapter adapter;

    ReplyClickListener(WeeklyActivityAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onClick(View view) {
        EventDispatcher.onViewClick(view);
        adapter.reply(view);
    }
}
