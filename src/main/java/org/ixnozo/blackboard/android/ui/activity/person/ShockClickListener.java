/*
 * Copies the setup screen's vibration check state into preferences on each tap, so the stored flag
 * follows the box without a separate save.
 */
package org.ixnozo.blackboard.android.ui.activity.person;

import android.view.View;

import org.ixnozo.blackboard.android.util.PreferenceHelper;

/** Keeps whether notifications vibrate. */
class ShockClickListener implements View.OnClickListener {
    private final MeSetupActivity activity;

    ShockClickListener(MeSetupActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        PreferenceHelper.getInstance(activity).setShockEnabled(activity.shockCheck.isChecked());
    }
}
