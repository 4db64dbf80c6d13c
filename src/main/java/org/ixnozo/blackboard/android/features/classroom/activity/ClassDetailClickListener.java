/*
 * Reports the click to EventDispatcher, then asks the class detail activity to preview the badge,
 * passing along the clicked view.
 */
package org.ixnozo.blackboard.android.features.classroom.activity;

import android.view.View;

import com.ixravel.hunter.library.event.EventDispatcher;

final class ClassDetailClickListener implements View.OnClickListener {

    private final ClassDetailActivity activity;

    ClassDetailClickListener(ClassDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        EventDispatcher.onViewClick(v);
        activity.previewBadge(v);
    }
}
