/*
 * Finishes the details screen on click without setting a result, so the caller gets the default
 * canceled result.
 */
package org.ixnozo.blackboard.android.ui.activity.slip;

import android.view.View;

class BackClickListener implements View.OnClickListener {
    private final SlipUpdateDetailsActivity activity;

    BackClickListener(SlipUpdateDetailsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.finish();
    }
}
