/*
 * Toggles the publish-type chooser on the class list. The pendingMsgTypeHide flag records whether
 * the chooser is open. Opening it shows the view, runs the action button animation with false and
 * sets the flag, so the next tap hides it.
 */
package org.ixnozo.blackboard.android.ui.activity.classes;

import android.view.View;

/** The plus shows or hides the choice of what to publish. */
class TitleRightClick implements View.OnClickListener {
    private final ClassListActivity activity;

    TitleRightClick(ClassListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        if (activity.pendingMsgTypeHide) {
            activity.hideChooseMsgType();
        } else {
            activity.chooseMsgTypeView.setVisibility(View.VISIBLE);
            activity.animateActionButtons(false);
            activity.pendingMsgTypeHide = true;
        }
    }
}
