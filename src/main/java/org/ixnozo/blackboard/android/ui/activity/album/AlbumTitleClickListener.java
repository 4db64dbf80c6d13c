package org.ixnozo.blackboard.android.ui.activity.album;

import android.view.View;

/** The title shows or hides the album list. */
class AlbumTitleClickListener implements View.OnClickListener {
    private final AlbumActivity activity;

    AlbumTitleClickListener(AlbumActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.toggleAlbumList();
    }
}
