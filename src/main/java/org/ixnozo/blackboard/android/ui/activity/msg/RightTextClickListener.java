/*
 * Sends at once: clears deliveryTime, which TimerSaveListener otherwise fills with a chosen time,
 * and then calls sendMessage.
 */
package org.ixnozo.blackboard.android.ui.activity.msg;

import android.view.View;

/** Sends now. */
class RightTextClickListener implements View.OnClickListener {
    private final MsgAddActivity activity;

    RightTextClickListener(MsgAddActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.deliveryTime = "";
        activity.sendMessage();
    }
}
