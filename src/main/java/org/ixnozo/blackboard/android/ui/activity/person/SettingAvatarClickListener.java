/*
 * Opens the profile screen from the settings screen's avatar; it targets the same activity as the
 * profile entry and leaves settings beneath it.
 */
package org.ixnozo.blackboard.android.ui.activity.person;

import android.content.Intent;
import android.view.View;

/** The avatar opens the profile. */
class SettingAvatarClickListener implements View.OnClickListener {
    private final MeSettingActivity activity;

    SettingAvatarClickListener(MeSettingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.startActivity(new Intent(activity, MeInfoActivity.class));
    }
}
