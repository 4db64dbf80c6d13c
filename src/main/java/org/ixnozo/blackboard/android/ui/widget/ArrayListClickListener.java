/*
 * Click listener that first reports the clicked view to EventDispatcher.onViewClick, then passes
 * that view and the image list it was built with to TextAudioImageView.onSingleImageClick.
 */
package org.ixnozo.blackboard.android.ui.widget;

import com.ixravel.hunter.library.event.EventDispatcher;

import java.util.ArrayList;

final class ArrayListClickListener implements android.view.View.OnClickListener {

	private final TextAudioImageView outer;
	private final ArrayList imageList;

	ArrayListClickListener(TextAudioImageView outer, ArrayList imageList) {
		this.outer = outer;
		this.imageList = imageList;
	}

	@Override
	public void onClick(android.view.View v) {
		EventDispatcher.onViewClick(v);
		outer.onSingleImageClick(imageList, v);
	}

}
