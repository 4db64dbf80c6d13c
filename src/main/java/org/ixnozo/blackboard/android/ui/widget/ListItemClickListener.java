/*
 * Item-click listener for an AdapterView that keeps one list: each click is reported to
 * EventDispatcher.onItemClick with this listener and every click argument, then forwarded
 * unchanged, together with the list, to TextAudioImageView.onGridItemClick.
 */
package org.ixnozo.blackboard.android.ui.widget;

import android.widget.AdapterView;

import com.ixravel.hunter.library.event.EventDispatcher;

import java.util.ArrayList;

final class ListItemClickListener implements AdapterView.OnItemClickListener {

	private final TextAudioImageView outer;
	private final ArrayList itemList;

	ListItemClickListener(TextAudioImageView outer, ArrayList itemList) {
		this.outer = outer;
		this.itemList = itemList;
	}

	@Override
	public void onItemClick(android.widget.AdapterView parent, android.view.View view, int position, long id) {
		EventDispatcher.onItemClick(this, parent, view, position, id);
		outer.onGridItemClick(itemList, parent, view, position, id);
	}

}
