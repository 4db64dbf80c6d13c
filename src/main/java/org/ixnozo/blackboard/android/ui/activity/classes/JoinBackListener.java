/*
 * Back button on ClassJoinActivity. It closes the search screen and returns no result to the
 * caller.
 */
package org.ixnozo.blackboard.android.ui.activity.classes;

import android.view.View;

class JoinBackListener implements View.OnClickListener {
    private final ClassJoinActivity activity;

    JoinBackListener(ClassJoinActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.finish();
    }
}
