/*
 * Item-click listener for WebShareView2's top grid: it reports each click to
 * EventDispatcher.onItemClick with all of its arguments, then forwards them to onTopItemClick.
 */
package org.ixnozo.blackboard.android.ui.widget;

import android.widget.AdapterView;

import com.ixravel.hunter.library.event.EventDispatcher;

final class WebShareViewFirstItemClickListener implements AdapterView.OnItemClickListener {

	private final WebShareView2 outer;

	WebShareViewFirstItemClickListener(WebShareView2 outer) {
		this.outer = outer;
	}

	@Override
	public void onItemClick(android.widget.AdapterView parent, android.view.View view, int position, long id) {
		EventDispatcher.onItemClick(this, parent, view, position, id);
		outer.onTopItemClick(parent, view, position, id);
	}

}
