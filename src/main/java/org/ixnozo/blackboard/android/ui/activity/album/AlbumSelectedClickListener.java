package org.ixnozo.blackboard.android.ui.activity.album;

import android.view.View;

/** A thumbnail in the chosen strip (chosen before this screen) is taken out of the selection. */
class AlbumSelectedClickListener implements View.OnClickListener {
    private final AlbumActivity activity;
    private final String path;

    AlbumSelectedClickListener(AlbumActivity activity, String path) {
        this.activity = activity;
        this.path = path;
    }

    @Override
    public void onClick(View v) {
        activity.removeSelected(path);
        activity.gridAdapter.notifyDataSetChanged();
    }
}
