package org.ixnozo.blackboard.android.ui.activity.classes;

import org.ixnozo.blackboard.android.ui.dialog.CommonDialog;
import org.ixnozo.blackboard.protocol.response.CheckChildNameResponse;

/** "Is it the same child?": yes joins as that child's parent, no asks for another name (alias). */
class SameChildDialogCallback implements CommonDialog.Callback {
    private final ClassJoinActivity1 activity;
    private final CheckChildNameResponse response;

    SameChildDialogCallback(ClassJoinActivity1 activity, CheckChildNameResponse response) {
        this.activity = activity;
        this.response = response;
    }

    @Override
    public void onPositive() {
        activity.sameNameDialog.dismiss();
        CheckChildNameCallback.join(activity, activity.childName);
    }

    @Override
    public void onNegative() {
        activity.sameNameDialog.dismiss();
        activity.showAliasDialog();
    }
}
