package org.ixnozo.blackboard.android.ui.activity.person;

import android.view.View;

/** Encourage us: the app's page in the market. */
class SetupEncourageClickListener implements View.OnClickListener {
    private final MeSetupActivity activity;

    SetupEncourageClickListener(MeSetupActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.openMarket();
    }
}
