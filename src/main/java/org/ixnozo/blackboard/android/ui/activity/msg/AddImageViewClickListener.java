/*
 * Opens the receiver chooser from the plus icon, the same action AddressClickListener runs for the
 * address field.
 */
package org.ixnozo.blackboard.android.ui.activity.msg;

import android.view.View;

/** The plus beside the receivers. */
class AddImageViewClickListener implements View.OnClickListener {
    private final MsgAddActivity activity;

    AddImageViewClickListener(MsgAddActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.openAddressChooser();
    }
}
