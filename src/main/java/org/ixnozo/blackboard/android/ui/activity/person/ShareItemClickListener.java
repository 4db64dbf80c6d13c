/*
 * Passes the tapped row's position straight to the invitation screen's shareByChannel, so the
 * order of the share list must match the channel order that method expects.
 */
package org.ixnozo.blackboard.android.ui.activity.person;

import android.view.View;
import android.widget.AdapterView;

/** Shares the invitation code on the chosen channel. */
class ShareItemClickListener implements AdapterView.OnItemClickListener {
    private final GenerateInviteCodeActivity activity;

    ShareItemClickListener(GenerateInviteCodeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        activity.shareByChannel(position);
    }
}
