/*
 * Back button on the contacts invite screen. Finishing it discards the chosen numbers along with
 * the screen.
 */
package org.ixnozo.blackboard.android.ui.activity.classes;

import android.view.View;

class InviteBackListener2 implements View.OnClickListener {
    private final InviteByContactsActivity activity;

    InviteBackListener2(InviteByContactsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.finish();
    }
}
