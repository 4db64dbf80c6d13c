/*
 * The album screen's back button delegates to the activity's handleBack rather than closing the
 * screen itself.
 */
package org.ixnozo.blackboard.android.ui.activity.album;

import android.view.View;

class AlbumBackClickListener implements View.OnClickListener {
    private final AlbumActivity activity;

    AlbumBackClickListener(AlbumActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.handleBack();
    }
}
