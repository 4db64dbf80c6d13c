/*
 * Closes the address chooser when its left title area is clicked, with no other step.
 */
package org.ixnozo.blackboard.android.ui.activity.msg;

import android.view.View;

class LeftLayoutClickListener2 implements View.OnClickListener {
    private final MsgAddressChooseActivity activity;

    LeftLayoutClickListener2(MsgAddressChooseActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.finish();
    }
}
