/*
 * Click handler on the class add screen that asks the activity to show the badge source dialog.
 */
package org.ixnozo.blackboard.android.ui.activity.classes;

import android.view.View;

/** The class badge: built-in, album or camera. */
class BadgeClickListener implements View.OnClickListener {
    private final ClassAddActivity activity;

    BadgeClickListener(ClassAddActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.showBadgeDialog();
    }
}
