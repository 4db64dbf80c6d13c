/*
 * Does the same as EndTimeRowClick: it shows the edit screen's timerSelector, which SaveClick
 * hides after the time is saved.
 */
package org.ixnozo.blackboard.android.ui.activity.chat;

import android.view.View;

class EndTimeTextClick implements View.OnClickListener {
    private final ChatEditActivity activity;

    EndTimeTextClick(ChatEditActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.timerSelector.setVisibility(View.VISIBLE);
    }
}
