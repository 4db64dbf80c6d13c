package org.ixnozo.blackboard.android.ui.newactivity;

import android.view.View;

/**
 * Asks friends for an invitation code by sharing a request.
 */
class FriendsAskClickListener implements View.OnClickListener {

    private final GetInvitationCodeActivity activity;

    FriendsAskClickListener(GetInvitationCodeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.shareInvitationCode();
    }
}
