package org.ixnozo.blackboard.android.ui.activity.album;

import android.view.View;

/** A thumbnail in the chosen strip is taken out of the selection. */
class ImageSelectedClickListener implements View.OnClickListener {
    private final AlbumImageActivity activity;
    private final String path;

    ImageSelectedClickListener(AlbumImageActivity activity, String path) {
        this.activity = activity;
        this.path = path;
    }

    @Override
    public void onClick(View v) {
        activity.removeSelected(path);
        activity.gridAdapter.notifyDataSetChanged();
    }
}
