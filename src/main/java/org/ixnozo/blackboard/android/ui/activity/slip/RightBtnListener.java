/*
 * Opens the remark-name screen for the current receiver.
 */
package org.ixnozo.blackboard.android.ui.activity.slip;

import android.content.Intent;
import android.view.View;

/** The receiver's remark name. */
class RightBtnListener implements View.OnClickListener {
    private final SlipActivity activity;

    RightBtnListener(SlipActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(activity, SlipUpdateDetailsActivity.class);
        // Passes the receiver's id under "slip" and the whole receiver under "user". These keys
        // must match what the details screen reads.
        intent.putExtra("slip", activity.receiverView.getId());
        intent.putExtra("user", activity.receiverView);
        activity.startActivity(intent);
    }
}
