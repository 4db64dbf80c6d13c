/*
 * The pager's toggle selects or deselects the current page's image, found by indexing imagePaths
 * with the pager's current item, through the same toggleSelection the grid uses.
 */
package org.ixnozo.blackboard.android.ui.activity.album;

import android.view.View;

/** Selects or deselects the image the pager shows. */
class AlbumToggleClickListener implements View.OnClickListener {
    private final AlbumActivity activity;

    AlbumToggleClickListener(AlbumActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.toggleSelection(activity.selectedToggle, activity.imagePaths.get(activity.pager.getCurrentItem()));
    }
}
