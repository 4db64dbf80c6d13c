/*
 * Picking an album relabels the title button with its name, starts loading that album's images by
 * directory id, then calls toggleAlbumList so the list goes away again.
 */
package org.ixnozo.blackboard.android.ui.activity.album;

import android.view.View;
import android.widget.AdapterView;

import org.ixnozo.blackboard.android.model.PhotoDirInfo;

/** Shows the images of the chosen album. */
class AlbumItemClickListener implements AdapterView.OnItemClickListener {
    private final AlbumActivity activity;

    AlbumItemClickListener(AlbumActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        PhotoDirInfo album = activity.albumDirs.get(position);
        activity.titleView.setRightBtnText1(album.getDirName());
        activity.loadImages(album.getDirId());
        activity.toggleAlbumList();
    }
}
