/*
 * Finishes AppInfoActivity on each click, the same action AppInfoBackListener performs.
 */
package org.ixnozo.blackboard.android.ui.activity.person;

import android.view.View;

class AppInfoRightClickListener implements View.OnClickListener {
    private final AppInfoActivity activity;

    AppInfoRightClickListener(AppInfoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.finish();
    }
}
