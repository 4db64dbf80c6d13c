/*
 * Forwards any click on the view it is attached to into ChatAddActivity.openAddressChooser, and
 * keeps no state of its own.
 */
package org.ixnozo.blackboard.android.ui.activity.chat;

import android.view.View;

class ContactEditClickListener implements View.OnClickListener {
    private final ChatAddActivity activity;

    ContactEditClickListener(ChatAddActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.openAddressChooser();
    }
}
