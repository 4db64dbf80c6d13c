/*
 * Keeps the adapter it was built with and, on each click, first reports the view to
 * EventDispatcher.onViewClick and then passes it to the adapter's onCreatedToggle.
 */
package org.ixnozo.blackboard.android.features.classroom.adapter;

import android.view.View;

import com.ixravel.hunter.library.event.EventDispatcher;

/**
 * The created section's 'show all' item: expands the section.
 */
final class CreatedShowAllClickListener implements View.OnClickListener {

    private final ClassListAdapter_new2 adapter;

    CreatedShowAllClickListener(ClassListAdapter_new2 adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onClick(View v) {
        EventDispatcher.onViewClick(v);
        adapter.onCreatedToggle(v);
    }
}
