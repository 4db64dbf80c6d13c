/*
 * Cancel closes the image screen with finish and sets no result, so the caller receives the
 * default canceled result.
 */
package org.ixnozo.blackboard.android.ui.activity.album;

import android.view.View;

/** Cancel: leaves without changing the selection. */
class ImageCancelClickListener implements View.OnClickListener {
    private final AlbumImageActivity activity;

    ImageCancelClickListener(AlbumImageActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.finish();
    }
}
