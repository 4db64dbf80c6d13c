/*
 * Forwards a tap on the avatar to the profile screen, which then shows its avatar dialog; the
 * listener keeps no state of its own.
 */
package org.ixnozo.blackboard.android.ui.activity.person;

import android.view.View;

class AvatarClickListener implements View.OnClickListener {
    private final MeInfoActivity activity;

    AvatarClickListener(MeInfoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.showAvatarDialog();
    }
}
