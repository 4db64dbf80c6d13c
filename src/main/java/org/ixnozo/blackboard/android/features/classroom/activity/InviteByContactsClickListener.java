/*
 * Reports a view click to EventDispatcher, then forwards the clicked view to the invite by
 * contacts activity's onSubmitClick, which does the actual work.
 */
package org.ixnozo.blackboard.android.features.classroom.activity;

import android.view.View;

import com.ixravel.hunter.library.event.EventDispatcher;

final class InviteByContactsClickListener implements View.OnClickListener {

    private final InviteByContactsActivity activity;

    InviteByContactsClickListener(InviteByContactsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        EventDispatcher.onViewClick(v);
        activity.onSubmitClick(v);
    }
}
