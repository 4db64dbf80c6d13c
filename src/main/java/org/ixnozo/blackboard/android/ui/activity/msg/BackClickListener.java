/*
 * Closes the message reading screen when its back control is clicked; nothing is saved first.
 */
package org.ixnozo.blackboard.android.ui.activity.msg;

import android.view.View;

class BackClickListener implements View.OnClickListener {
    private final MsgReadActivity activity;

    BackClickListener(MsgReadActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.finish();
    }
}
