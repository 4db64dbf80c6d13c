/*
 * Left title button on the member screen. It finishes ClassMemberActivity without a result.
 */
package org.ixnozo.blackboard.android.ui.activity.classes;

import android.view.View;

class LeftClick implements View.OnClickListener {
    private final ClassMemberActivity activity;

    LeftClick(ClassMemberActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.finish();
    }
}
