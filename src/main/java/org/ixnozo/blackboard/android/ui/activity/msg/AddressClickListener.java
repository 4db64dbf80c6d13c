/*
 * Tapping the receiver address field on the compose screen opens the activity's address chooser.
 */
package org.ixnozo.blackboard.android.ui.activity.msg;

import android.view.View;

class AddressClickListener implements View.OnClickListener {
    private final MsgAddActivity activity;

    AddressClickListener(MsgAddActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.openAddressChooser();
    }
}
