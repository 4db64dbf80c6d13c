/*
 * Click handler that closes the RegisterRoleSelectActivity it was built with by calling finish on
 * each click.
 */
package org.ixnozo.blackboard.android.ui.activity;

import android.view.View;

class RegisterRoleBackClickListener implements View.OnClickListener {
    private final RegisterRoleSelectActivity activity;

    RegisterRoleBackClickListener(RegisterRoleSelectActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.finish();
    }
}
