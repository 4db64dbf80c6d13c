/*
 * Forwards each item click on an AdapterView to the album activity's onAlbumDirSelected with the
 * same arguments, after first reporting that click through EventDispatcher.
 */
package org.ixnozo.blackboard.android.support.album;

import android.view.View;
import android.widget.AdapterView;

import com.ixravel.hunter.library.event.EventDispatcher;

final class AlbumItemClickListener implements AdapterView.OnItemClickListener {

	private final AlbumActivity albumActivity;

	AlbumItemClickListener(AlbumActivity activity) {
		albumActivity = activity;
	}

	@Override
	public void onItemClick(AdapterView parent, View view, int position, long id) {
		EventDispatcher.onItemClick(this, parent, view, position, id);

		albumActivity.onAlbumDirSelected(parent, view, position, id);
	}
}
