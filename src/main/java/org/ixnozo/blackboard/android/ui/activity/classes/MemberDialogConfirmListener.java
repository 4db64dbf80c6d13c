package org.ixnozo.blackboard.android.ui.activity.classes;

import org.ixnozo.blackboard.android.ui.dialog.ClassMemberDialog;

/** The identity chosen in the member dialog becomes the name shown in the class. */
class MemberDialogConfirmListener implements ClassMemberDialog.OnConfirmListener {
    private final MyClassCardActivity activity;

    MemberDialogConfirmListener(MyClassCardActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onConfirm(String name) {
        activity.memberDialog.dismiss();
        activity.checkChildName(name);
    }
}
