/*
 * Flips isOpen on each click and sets the switch icon to the blue drawable when the topic is open
 * and the gray one when it is not.
 */
package org.ixnozo.blackboard.android.ui.activity.chat;

import android.view.View;

import org.ixnozo.blackboard.android.R;

/** Whether the topic is open to all. */
class OpenSwitchClickListener implements View.OnClickListener {
    private final ChatAddActivity activity;

    OpenSwitchClickListener(ChatAddActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // The flag and the icon change together, so after a click the icon matches isOpen.
        activity.isOpen = !activity.isOpen;
        activity.openIcon.setBackgroundResource(activity.isOpen ? R.drawable.btn_switchcur_blue : R.drawable.btn_switchcur_gray);
    }
}
