/*
 * Hands the send click to the activity's sendSlip, so any input checks live there.
 */
package org.ixnozo.blackboard.android.ui.activity.slip;

import android.view.View;

class SendClickListener implements View.OnClickListener {
    private final SlipActivity activity;

    SendClickListener(SlipActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.sendSlip();
    }
}
