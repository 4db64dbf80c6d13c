/*
 * Closes the setup screen on its back control; the vibration choice needs no save here, because it
 * is stored when its check is tapped.
 */
package org.ixnozo.blackboard.android.ui.activity.person;

import android.view.View;

class SetupBackClickListener implements View.OnClickListener {
    private final MeSetupActivity activity;

    SetupBackClickListener(MeSetupActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.finish();
    }
}
