/*
 * Shows the face panel in the message editor: the soft keyboard is hidden, panel mode becomes 3,
 * and the picture and recording panels are hidden.
 */
package org.ixnozo.blackboard.android.ui.activity.msg;

import android.view.View;

/** The face panel. */
class FaceButtonListener implements View.OnClickListener {
    private final MsgAddActivity activity;

    FaceButtonListener(MsgAddActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.hideSoftInput(activity.contentEdit);
        activity.setPanelMode(3);
        activity.picBottomView.setVisibility(View.GONE);
        activity.recordBottomView.setVisibility(View.GONE);
        activity.faceBottomView.setVisibility(View.VISIBLE);
    }
}
