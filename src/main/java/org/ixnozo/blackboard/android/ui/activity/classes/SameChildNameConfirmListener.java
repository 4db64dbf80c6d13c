package org.ixnozo.blackboard.android.ui.activity.classes;

import android.view.View;

import org.ixnozo.blackboard.protocol.response.CheckChildNameResponse;

/** "It is the same child": the name shown in the class becomes the child's name and relationship. */
class SameChildNameConfirmListener implements View.OnClickListener {
    private final MyClassCardActivity activity;
    private final CheckChildNameResponse response;

    SameChildNameConfirmListener(MyClassCardActivity activity, CheckChildNameResponse response) {
        this.activity = activity;
        this.response = response;
    }

    @Override
    public void onClick(View v) {
        activity.sameNameDialog.dismiss();
        CheckChildNameCallback2.rename(activity, activity.childName + activity.matchedKeyword);
    }
}
