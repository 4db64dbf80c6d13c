/*
 * Cancel button of MyClassCardActivity's member dialog: it only dismisses memberDialog, leaving
 * the card and the shown name untouched.
 */
package org.ixnozo.blackboard.android.ui.activity.classes;

import android.view.View;

class MemberDialogCancelListener implements View.OnClickListener {
    private final MyClassCardActivity activity;

    MemberDialogCancelListener(MyClassCardActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.memberDialog.dismiss();
    }
}
