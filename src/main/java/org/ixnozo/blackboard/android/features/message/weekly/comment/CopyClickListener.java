/*
 * Listener for the copy menu entry: it reports the click to EventDispatcher, then passes its
 * captured comment to CommentMenuDialog.onCopyClick.
 */
package org.ixnozo.blackboard.android.features.message.weekly.comment;

import android.view.View;

import com.ixravel.hunter.library.event.EventDispatcher;
import com.ixravel.logic.model.growth.GrowthActivity;

final class CopyClickListener implements View.OnClickListener {
	private final GrowthActivity.Comment comment;
	CopyClickListener(GrowthActivity.Comment comment){
		this.comment = comment;
	}
	@Override
	public void onClick(View v) {
		EventDispatcher.onViewClick(v);
		CommentMenuDialog.onCopyClick(comment, v);
	}
}
