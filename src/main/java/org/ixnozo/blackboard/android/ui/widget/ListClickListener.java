/*
 * Click listener that holds one list: each click goes first to EventDispatcher.onViewClick, then
 * to TextAudioImageView.onAttachmentClick with the stored list and the clicked view.
 */
package org.ixnozo.blackboard.android.ui.widget;

import com.ixravel.hunter.library.event.EventDispatcher;

import java.util.List;

final class ListClickListener implements android.view.View.OnClickListener {

	private final TextAudioImageView outer;
	private final List itemList;

	ListClickListener(TextAudioImageView outer, List itemList) {
		this.outer = outer;
		this.itemList = itemList;
	}

	@Override
	public void onClick(android.view.View v) {
		EventDispatcher.onViewClick(v);
		outer.onAttachmentClick(itemList, v);
	}

}
