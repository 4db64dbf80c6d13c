/*
 * Closes the profile screen when its back control is tapped; nothing is saved, because it only
 * finishes the activity.
 */
package org.ixnozo.blackboard.android.ui.activity.person;

import android.view.View;

class InfoBackClickListener implements View.OnClickListener {
    private final MeInfoActivity activity;

    InfoBackClickListener(MeInfoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.finish();
    }
}
