/*
 * Closes the profile-editing screen on its back control without saving; only the save control
 * sends changes.
 */
package org.ixnozo.blackboard.android.ui.activity.person;

import android.view.View;

class MeEditBackListener implements View.OnClickListener {
    private final MeEditActivity activity;

    MeEditBackListener(MeEditActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.finish();
    }
}
