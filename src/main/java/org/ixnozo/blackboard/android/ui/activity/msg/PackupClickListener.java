/*
 * Returns the editor to panel mode 0 and hides the picture, recording and face panels and the
 * timer selector.
 */
package org.ixnozo.blackboard.android.ui.activity.msg;

import android.view.View;

/** Folds the bottom panels away. */
class PackupClickListener implements View.OnClickListener {
    private final MsgAddActivity activity;

    PackupClickListener(MsgAddActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.setPanelMode(0);
        activity.picBottomView.setVisibility(View.GONE);
        activity.recordBottomView.setVisibility(View.GONE);
        activity.faceBottomView.setVisibility(View.GONE);
        // Unlike a touch on the text area, this also hides the timer selector.
        activity.timerSelectorView.setVisibility(View.GONE);
    }
}
