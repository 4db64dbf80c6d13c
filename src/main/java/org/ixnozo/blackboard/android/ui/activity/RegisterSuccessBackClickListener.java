/*
 * Click handler that closes the RegisterSuccessActivity it was built with by calling finish on
 * each click.
 */
package org.ixnozo.blackboard.android.ui.activity;

import android.view.View;

class RegisterSuccessBackClickListener implements View.OnClickListener {
    private final RegisterSuccessActivity activity;

    RegisterSuccessBackClickListener(RegisterSuccessActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.finish();
    }
}
