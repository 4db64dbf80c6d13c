/*
 * Closes the help screen when its back control is tapped, returning to the screen that opened it.
 */
package org.ixnozo.blackboard.android.ui.activity.person;

import android.view.View;

class HelpBackListener implements View.OnClickListener {
    private final HelpActivity activity;

    HelpBackListener(HelpActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.finish();
    }
}
