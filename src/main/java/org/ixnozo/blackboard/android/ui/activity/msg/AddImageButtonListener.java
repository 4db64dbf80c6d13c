/*
 * Switches the compose screen to the picture panel. It hides the keyboard over the content field,
 * sets panel mode 1 and shows only the picture bottom view.
 */
package org.ixnozo.blackboard.android.ui.activity.msg;

import android.view.View;

/** The picture panel. */
class AddImageButtonListener implements View.OnClickListener {
    private final MsgAddActivity activity;

    AddImageButtonListener(MsgAddActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.hideSoftInput(activity.contentEdit);
        activity.setPanelMode(1);
        activity.picBottomView.setVisibility(View.VISIBLE);
        activity.recordBottomView.setVisibility(View.GONE);
        activity.faceBottomView.setVisibility(View.GONE);
    }
}
