/*
 * Tapping a row opens that album; the row position indexes albumDirs directly, so the rows must
 * follow that list's order.
 */
package org.ixnozo.blackboard.android.ui.activity.album;

import android.view.View;
import android.widget.AdapterView;

/** Opens the chosen album. */
class AlbumListItemClickListener implements AdapterView.OnItemClickListener {
    private final AlbumListActivity activity;

    AlbumListItemClickListener(AlbumListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        activity.openAlbum(activity.albumDirs.get(position));
    }
}
