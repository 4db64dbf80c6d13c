/*
 * Click handler that closes the RegisterThirdActivity it was built with by calling finish on each
 * click.
 */
package org.ixnozo.blackboard.android.ui.activity;

import android.view.View;

class RegisterThirdBackClickListener implements View.OnClickListener {
    private final RegisterThirdActivity activity;

    RegisterThirdBackClickListener(RegisterThirdActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.finish();
    }
}
