/*
 * Left title button on the members-share screen. It finishes ClassMembersShareActivity without a
 * result.
 */
package org.ixnozo.blackboard.android.ui.activity.classes;

import android.view.View;

class LeftClickListener implements View.OnClickListener {
    private final ClassMembersShareActivity activity;

    LeftClickListener(ClassMembersShareActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.finish();
    }
}
