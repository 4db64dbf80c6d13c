/*
 * Opens the collection screen from the settings screen with an explicit intent, leaving the
 * settings screen beneath it so that back returns there.
 */
package org.ixnozo.blackboard.android.ui.activity.person;

import android.content.Intent;
import android.view.View;

class CollectionClickListener implements View.OnClickListener {
    private final MeSettingActivity activity;

    CollectionClickListener(MeSettingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.startActivity(new Intent(activity, MeCollectionActivity.class));
    }
}
