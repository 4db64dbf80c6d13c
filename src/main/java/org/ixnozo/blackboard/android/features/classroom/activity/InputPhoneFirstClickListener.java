/*
 * Reports a view click to EventDispatcher, then forwards the clicked view to the phone invitation
 * activity's onAddOptionClick, which does the actual work.
 */
package org.ixnozo.blackboard.android.features.classroom.activity;

import android.view.View;

import com.ixravel.hunter.library.event.EventDispatcher;

final class InputPhoneFirstClickListener implements View.OnClickListener {

    private final InputPhoneInvitationActivity activity;

    InputPhoneFirstClickListener(InputPhoneInvitationActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        EventDispatcher.onViewClick(v);
        activity.onAddOptionClick(v);
    }
}
