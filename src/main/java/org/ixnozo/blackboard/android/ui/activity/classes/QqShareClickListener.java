/*
 * Calls ClassInviteActivity.shareInvite with the label "QQ", leaving the sharing itself to the
 * activity.
 */
package org.ixnozo.blackboard.android.ui.activity.classes;

import android.view.View;

/** Shares the class number on QQ. */
class QqShareClickListener implements View.OnClickListener {
    private final ClassInviteActivity activity;

    QqShareClickListener(ClassInviteActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.shareInvite("QQ");
    }
}
