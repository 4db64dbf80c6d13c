/*
 * On click, starts a phone call to a fixed service number from ForgetPasswordActivity.
 */
package org.ixnozo.blackboard.android.ui.activity;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

/** Calls the service line. */
class CallClickListener implements View.OnClickListener {
    private final ForgetPasswordActivity activity;

    CallClickListener(ForgetPasswordActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // ACTION_CALL dials at once instead of opening the dialer.
        Intent intent = new Intent(Intent.ACTION_CALL);
        intent.setData(Uri.parse("tel:400-000-0000"));
        activity.startActivity(intent);
    }
}
