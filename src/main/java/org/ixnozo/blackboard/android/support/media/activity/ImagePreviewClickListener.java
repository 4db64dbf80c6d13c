/*
 * Forwards a click on a view to the preview pager activity, first reporting the click to
 * EventDispatcher and then calling onPreviewClick with the same view.
 */
package org.ixnozo.blackboard.android.support.media.activity;

import android.view.View;

import com.ixravel.hunter.library.event.EventDispatcher;

final class ImagePreviewClickListener implements View.OnClickListener {

	private final ImagePreviewPagerActivity activity;

	ImagePreviewClickListener(ImagePreviewPagerActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View view) {
		EventDispatcher.onViewClick(view);
        {
            activity.onPreviewClick(view);
        }
	}

}
