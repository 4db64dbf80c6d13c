/*
 * Passes the grid adapter's check callback straight to the album activity's toggleSelection, with
 * the button that changed and the image path it stands for.
 */
package org.ixnozo.blackboard.android.ui.activity.album;

import android.widget.ToggleButton;

import org.ixnozo.blackboard.android.ui.adapter.ImageGridAdapter;

/** A grid image's check box selects or deselects it. */
class AlbumGridCheckListener implements ImageGridAdapter.OnItemCheckListener {
    private final AlbumActivity activity;

    AlbumGridCheckListener(AlbumActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemCheck(ToggleButton button, String path) {
        activity.toggleSelection(button, path);
    }
}
