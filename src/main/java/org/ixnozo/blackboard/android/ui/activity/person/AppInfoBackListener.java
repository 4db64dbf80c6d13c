/*
 * Closes AppInfoActivity by finishing it on each click; nothing else is changed.
 */
package org.ixnozo.blackboard.android.ui.activity.person;

import android.view.View;

class AppInfoBackListener implements View.OnClickListener {
    private final AppInfoActivity activity;

    AppInfoBackListener(AppInfoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.finish();
    }
}
