/*
 * Finishes JoinTheClassActivity with result code 1 and no data intent. Nothing is sent to the
 * server.
 */
package org.ixnozo.blackboard.android.ui.activity.classes;

import android.view.View;

/** Search again: the class number is cleared (result 1). */
class ReSearchClickListener implements View.OnClickListener {
    private final JoinTheClassActivity activity;

    ReSearchClickListener(JoinTheClassActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.setResult(1);
        activity.finish();
    }
}
