/*
 * Click handler that closes the RegisterSecondActivity it was built with by calling finish on each
 * click.
 */
package org.ixnozo.blackboard.android.ui.activity;

import android.view.View;

class RegisterSecondBackClickListener implements View.OnClickListener {
    private final RegisterSecondActivity activity;

    RegisterSecondBackClickListener(RegisterSecondActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.finish();
    }
}
