/*
 * Switches the compose screen to the recording panel. It hides the keyboard, sets panel mode 2 and
 * shows only the record bottom view; pictures use mode 1.
 */
package org.ixnozo.blackboard.android.ui.activity.msg;

import android.view.View;

/** The recording panel. */
class AudioButtonListener implements View.OnClickListener {
    private final MsgAddActivity activity;

    AudioButtonListener(MsgAddActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.hideSoftInput(activity.contentEdit);
        activity.setPanelMode(2);
        activity.picBottomView.setVisibility(View.GONE);
        activity.recordBottomView.setVisibility(View.VISIBLE);
        activity.faceBottomView.setVisibility(View.GONE);
    }
}
