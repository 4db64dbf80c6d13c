/*
 * Back button on ClassJoinActivity1. It closes the screen and returns no result.
 */
package org.ixnozo.blackboard.android.ui.activity.classes;

import android.view.View;

class JoinAliasBackListener implements View.OnClickListener {
    private final ClassJoinActivity1 activity;

    JoinAliasBackListener(ClassJoinActivity1 activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.finish();
    }
}
