package org.ixnozo.blackboard.android.ui.activity.classes;

import android.view.View;

/** Agrees to the chosen applications of the tab shown. */
class AllAgreeClickListener implements View.OnClickListener {
    private final MemberApplyManagerActivity activity;

    AllAgreeClickListener(MemberApplyManagerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.submitAgree();
    }
}
