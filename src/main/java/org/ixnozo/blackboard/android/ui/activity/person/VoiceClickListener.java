/*
 * On each click, stores the setup screen's voice check box state in the preferences, read at click
 * time, so the saved flag follows the box.
 */
package org.ixnozo.blackboard.android.ui.activity.person;

import android.view.View;

import org.ixnozo.blackboard.android.util.PreferenceHelper;

/** Keeps whether notifications sound. */
class VoiceClickListener implements View.OnClickListener {
    private final MeSetupActivity activity;

    VoiceClickListener(MeSetupActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        PreferenceHelper.getInstance(activity).setVoiceEnabled(activity.voiceCheck.isChecked());
    }
}
