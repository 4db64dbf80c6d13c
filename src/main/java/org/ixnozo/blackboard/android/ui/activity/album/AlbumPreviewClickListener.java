/*
 * Opens the preview screen on the current selection, starting at its first image; nothing happens
 * while no image is selected.
 */
package org.ixnozo.blackboard.android.ui.activity.album;

import android.content.Intent;
import android.view.View;

/** Previews the selected images. */
class AlbumPreviewClickListener implements View.OnClickListener {
    private final AlbumActivity activity;

    AlbumPreviewClickListener(AlbumActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        if (activity.selectedPaths.isEmpty()) {
            return;
        }
        Intent intent = new Intent(activity, PreviewImageActivity.class);
        // The selection goes as the "urls" extra, and the preview's answer comes back under
        // request code 0.
        intent.putStringArrayListExtra("urls", activity.selectedPaths);
        intent.putExtra("currentPos", 0);
        activity.startActivityForResult(intent, 0);
    }
}
