/*
 * Keeps the adapter it was built with and, on each click, first reports the view to
 * EventDispatcher.onViewClick and then passes it to the adapter's onJoinedToggle.
 */
package org.ixnozo.blackboard.android.features.classroom.adapter;

import android.view.View;

import com.ixravel.hunter.library.event.EventDispatcher;

/**
 * The joined section's 'show all' item: expands the section.
 */
final class JoinedShowAllClickListener implements View.OnClickListener {

    private final ClassListAdapter_new2 adapter;

    JoinedShowAllClickListener(ClassListAdapter_new2 adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onClick(View v) {
        EventDispatcher.onViewClick(v);
        adapter.onJoinedToggle(v);
    }
}
