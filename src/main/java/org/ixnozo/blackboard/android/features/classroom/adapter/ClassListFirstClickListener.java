/*
 * Forwards a click to ClassListAdapter_new2.onCreatedToggle with the clicked view, after first
 * reporting the click to EventDispatcher.
 */
package org.ixnozo.blackboard.android.features.classroom.adapter;

import android.view.View;

import com.ixravel.hunter.library.event.EventDispatcher;

final class ClassListFirstClickListener implements View.OnClickListener {
    private final ClassListAdapter_new2 adapter;

    ClassListFirstClickListener(ClassListAdapter_new2 adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onClick(View v) {
        EventDispatcher.onViewClick(v);
        adapter.onCreatedToggle(v);
    }
}
