/*
 * Tapping a grid image shows the pager at that image; the grid position serves as the page index,
 * so grid and pager must list the images in the same order.
 */
package org.ixnozo.blackboard.android.ui.activity.album;

import android.view.View;

import org.ixnozo.blackboard.android.ui.adapter.ImageGridAdapter;

/** A tapped grid image opens full size in the pager. */
class ImageGridClickListener implements ImageGridAdapter.OnItemClickListener {
    private final AlbumImageActivity activity;

    ImageGridClickListener(AlbumImageActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(int position) {
        activity.pager.setVisibility(View.VISIBLE);
        activity.pager.setCurrentItem(position);
    }
}
