/*
 * Back button on the member share list: finishes without setting a result, so the caller receives
 * no chosen members.
 */
package org.ixnozo.blackboard.android.ui.activity.classes;

import android.view.View;

class ShareBackListener implements View.OnClickListener {
    private final ClassMembersShareList activity;

    ShareBackListener(ClassMembersShareList activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.finish();
    }
}
