/*
 * Reports a view click to EventDispatcher, then forwards the clicked view to the unregistered user
 * info activity's onCallClick, which does the actual work.
 */
package org.ixnozo.blackboard.android.features.classroom.activity;

import android.view.View;

import com.ixravel.hunter.library.event.EventDispatcher;

final class UnregisterUserInfoClickListener implements View.OnClickListener {

    private final UnregisterUserInfoActivity activity;

    UnregisterUserInfoClickListener(UnregisterUserInfoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        EventDispatcher.onViewClick(v);
        activity.onCallClick(v);
    }
}
