/*
 * Opens the advice screen from the settings screen through an explicit intent; the settings screen
 * is not finished, so back returns to it.
 */
package org.ixnozo.blackboard.android.ui.activity.person;

import android.content.Intent;
import android.view.View;

class FeedbackClickListener implements View.OnClickListener {
    private final MeSettingActivity activity;

    FeedbackClickListener(MeSettingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.startActivity(new Intent(activity, AdviceActivity.class));
    }
}
