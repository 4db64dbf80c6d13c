/*
 * Makes the share screen's right-hand title text act exactly like its confirm button by running a
 * new ConfirmClick on the same view.
 */
package org.ixnozo.blackboard.android.ui.activity.classes;

import android.view.View;

/** Share: the same as confirm. */
class RightTextClick implements View.OnClickListener {
    private final ClassMembersShareActivity activity;

    RightTextClick(ClassMembersShareActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        new ConfirmClick(activity).onClick(v);
    }
}
