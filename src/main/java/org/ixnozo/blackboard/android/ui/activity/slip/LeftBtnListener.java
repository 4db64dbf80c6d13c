/*
 * Finishes the slip conversation screen on click and returns to whatever screen opened it.
 */
package org.ixnozo.blackboard.android.ui.activity.slip;

import android.view.View;

class LeftBtnListener implements View.OnClickListener {
    private final SlipActivity activity;

    LeftBtnListener(SlipActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.finish();
    }
}
