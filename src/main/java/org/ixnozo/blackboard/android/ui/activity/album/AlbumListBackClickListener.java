/*
 * The album list screen's back button acts like the system back key by calling onBackPressed, so
 * both take the same path.
 */
package org.ixnozo.blackboard.android.ui.activity.album;

import android.view.View;

class AlbumListBackClickListener implements View.OnClickListener {
    private final AlbumListActivity activity;

    AlbumListBackClickListener(AlbumListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.onBackPressed();
    }
}
