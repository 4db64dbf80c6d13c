/*
 * Handles the update dialog's confirm button. It closes the dialog and hands a fixed download
 * address to the system's view action.
 */
package org.ixnozo.blackboard.android.ui.newactivity;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

/**
 * "Update now": closes the update dialog and opens the app's download page.
 */
class UpdateOkClickListener implements View.OnClickListener {

    static final String DOWNLOAD_URL = "http://a.app.qq.com/o/simple.jsp?pkgname=org.ixnozo.blackboard.android&g_f=991653";

    private final LoadingActivity activity;

    UpdateOkClickListener(LoadingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // The dialog is reached through a static field of LoadingActivity, not through the
        // activity passed in, so that field must hold the shown dialog before this click.
        LoadingActivity.updateDialog.dismiss();
        // ACTION_VIEW with an http URI lets the system choose the app that opens the page.
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(DOWNLOAD_URL)));
    }
}
