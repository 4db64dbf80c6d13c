/*
 * Makes the edit screen's timerSelector visible; SaveClick later reads its time and hides it
 * again.
 */
package org.ixnozo.blackboard.android.ui.activity.chat;

import android.view.View;

class EndTimeRowClick implements View.OnClickListener {
    private final ChatEditActivity activity;

    EndTimeRowClick(ChatEditActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.timerSelector.setVisibility(View.VISIBLE);
    }
}
