/*
 * Listener for the delete menu entry: it reports the click to EventDispatcher, then calls back
 * into its owning menu's onDeleteClick.
 */
package org.ixnozo.blackboard.android.features.message.weekly.comment;

import android.view.View;

import com.ixravel.hunter.library.event.EventDispatcher;

final class DeleteClickListener implements View.OnClickListener {
	private final CommentMenuDialog menu;
	DeleteClickListener(CommentMenuDialog menu){
		this.menu = menu;
	}
	@Override
	public void onClick(View v) {
		EventDispatcher.onViewClick(v);
		menu.onDeleteClick(v);
	}
}
