/*
 * Cancel on the edit screen only hides the timer selector; the screen stays open.
 */
package org.ixnozo.blackboard.android.ui.activity.chat;

import android.view.View;

class CancelClick implements View.OnClickListener {
    private final ChatEditActivity activity;

    CancelClick(ChatEditActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.timerSelector.setVisibility(View.GONE);
    }
}
