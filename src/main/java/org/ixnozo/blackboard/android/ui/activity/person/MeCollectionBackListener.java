/*
 * Closes the collection screen when its back control is tapped, returning to the screen beneath
 * it.
 */
package org.ixnozo.blackboard.android.ui.activity.person;

import android.view.View;

class MeCollectionBackListener implements View.OnClickListener {
    private final MeCollectionActivity activity;

    MeCollectionBackListener(MeCollectionActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.finish();
    }
}
