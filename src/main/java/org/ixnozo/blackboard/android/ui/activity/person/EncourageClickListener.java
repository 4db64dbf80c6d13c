package org.ixnozo.blackboard.android.ui.activity.person;

import android.view.View;

/** Encourage us: the app's page in the market. */
class EncourageClickListener implements View.OnClickListener {
    private final MeSettingActivity activity;

    EncourageClickListener(MeSettingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.openMarket();
    }
}
