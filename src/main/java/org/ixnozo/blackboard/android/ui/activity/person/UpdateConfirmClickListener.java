/*
 * Dismisses the settings screen's static update dialog before opening the market page, so the
 * dialog is not left showing when the user returns.
 */
package org.ixnozo.blackboard.android.ui.activity.person;

import android.view.View;

/** Update now: the app's page in the market. */
class UpdateConfirmClickListener implements View.OnClickListener {
    private final MeSettingActivity activity;

    UpdateConfirmClickListener(MeSettingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        MeSettingActivity.updateDialog.dismiss();
        activity.openMarket();
    }
}
