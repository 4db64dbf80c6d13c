/*
 * Forwards each click to CreateLabelActivity.onAddClick, reporting the clicked view to
 * EventDispatcher first so the dispatcher sees it before the activity acts.
 */
package org.ixnozo.blackboard.android.features.growth.activity;

import android.view.View;

import com.ixravel.hunter.library.event.EventDispatcher;

final class CreateLabelClickListener implements View.OnClickListener {

    private final CreateLabelActivity activity;

    CreateLabelClickListener(CreateLabelActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        EventDispatcher.onViewClick(v);

        this.activity.onAddClick(v);
    }
}
