/*
 * Forwards a click on its view to ChatAddActivity.openAddressChooser, exactly as
 * ContactEditClickListener does, and keeps no state of its own.
 */
package org.ixnozo.blackboard.android.ui.activity.chat;

import android.view.View;

class ContactLayoutClickListener implements View.OnClickListener {
    private final ChatAddActivity activity;

    ContactLayoutClickListener(ChatAddActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.openAddressChooser();
    }
}
