/*
 * Click handler that publishes the new chat straight away.
 */
package org.ixnozo.blackboard.android.ui.activity.chat;

import android.view.View;

/** Publishes now. */
class TitleRightTextClickListener implements View.OnClickListener {
    private final ChatAddActivity activity;

    TitleRightTextClickListener(ChatAddActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // deliveryTime is set to 0 just before publish() is called, so any start time picked
        // earlier is replaced by zero.
        activity.deliveryTime = 0;
        activity.publish();
    }
}
