/*
 * Toggles the publish-type view on the message screen. typeViewShown tracks whether the view is
 * open. Opening it runs animateMsgType with false, then sets the flag for the next tap.
 */
package org.ixnozo.blackboard.android.ui.activity.msg;

import android.view.View;

/** The plus shows or hides the choice of what to publish. */
class AddMsgClickListener implements View.OnClickListener {
    private final MsgInfoActivity activity;

    AddMsgClickListener(MsgInfoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        if (activity.typeViewShown) {
            activity.hideMsgTypeView();
        } else {
            activity.msgTypeView.setVisibility(View.VISIBLE);
            activity.animateMsgType(false);
            activity.typeViewShown = true;
        }
    }
}
