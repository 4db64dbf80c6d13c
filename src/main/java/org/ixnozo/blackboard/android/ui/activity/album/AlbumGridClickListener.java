/*
 * Opens the full-size pager over the grid, showing the tapped image.
 */
package org.ixnozo.blackboard.android.ui.activity.album;

import android.view.View;

import org.ixnozo.blackboard.android.ui.adapter.ImageGridAdapter;

/** A tapped grid image opens full size in the pager. */
class AlbumGridClickListener implements ImageGridAdapter.OnItemClickListener {
    private final AlbumActivity activity;

    AlbumGridClickListener(AlbumActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(int position) {
        // The grid position serves directly as the pager page and as the index into imagePaths, so
        // grid and pager must list the images in the same order.
        activity.pagerLayout.setVisibility(View.VISIBLE);
        activity.pager.setCurrentItem(position);
        activity.selectedToggle.setChecked(activity.selectedPaths.contains(activity.imagePaths.get(position)));
    }
}
