/*
 * Reports each click through EventDispatcher, then passes the same view on to the image edit
 * activity's onRotateClick handler.
 */
package org.ixnozo.blackboard.android.support.album;

import android.view.View;

import com.ixravel.hunter.library.event.EventDispatcher;

final class ImageEditClickListener implements View.OnClickListener {

	private final ImageEditActivity imageEditActivity;

	ImageEditClickListener(ImageEditActivity activity) {
		imageEditActivity = activity;
	}

	@Override
	public void onClick(View view) {
		EventDispatcher.onViewClick(view);

		imageEditActivity.onRotateClick(view);
	}
}
