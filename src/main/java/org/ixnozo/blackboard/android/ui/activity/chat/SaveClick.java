/*
 * Shows the selector's formatted time in endTimeText, hides the selector and then submits the
 * topic update.
 */
package org.ixnozo.blackboard.android.ui.activity.chat;

import android.view.View;

/** The chosen end time is shown and saved. */
class SaveClick implements View.OnClickListener {
    private final ChatEditActivity activity;

    SaveClick(ChatEditActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.endTimeText.setText(activity.timerSelector.getFormattedTime());
        // Hidden again, so EndTimeRowClick or EndTimeTextClick can reopen it.
        activity.timerSelector.setVisibility(View.GONE);
        activity.submitTopicUpdate();
    }
}
