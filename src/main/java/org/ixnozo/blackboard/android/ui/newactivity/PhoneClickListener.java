/*
 * Dials the customer-service number through UIUtils.callContactPhone, which takes no arguments.
 * The clicked view plays no part.
 */
package org.ixnozo.blackboard.android.ui.newactivity;

import android.view.View;

import org.ixnozo.blackboard.android.util.UIUtils;

/**
 * Customer-service number: opens the dialer with it.
 */
class PhoneClickListener implements View.OnClickListener {

    private final GetInvitationCodeActivity activity;

    PhoneClickListener(GetInvitationCodeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        UIUtils.callContactPhone();
    }
}
