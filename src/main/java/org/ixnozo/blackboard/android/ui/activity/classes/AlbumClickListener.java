/*
 * Hides the picture-source panel on the class info screen, then opens the album to pick a badge.
 */
package org.ixnozo.blackboard.android.ui.activity.classes;

import android.view.View;

/** The class badge from the album. */
class AlbumClickListener implements View.OnClickListener {
    private final ClassInfoActivity activity;

    AlbumClickListener(ClassInfoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.pictureSelectLayout.setVisibility(View.GONE);
        activity.openAlbum();
    }
}
