/*
 * Reacts to each delivered broadcast by starting a new RefreshProfileCallback job on the settings
 * screen; the context and intent are not read, so every delivery reloads the profile.
 */
package org.ixnozo.blackboard.android.ui.activity.person;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/** "action.user.profile.updated": the profile shown is loaded again. */
class ProfileUpdatedReceiver extends BroadcastReceiver {
    private final MeSettingActivity activity;

    ProfileUpdatedReceiver(MeSettingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        activity.executeTask(new RefreshProfileCallback(activity));
    }
}
