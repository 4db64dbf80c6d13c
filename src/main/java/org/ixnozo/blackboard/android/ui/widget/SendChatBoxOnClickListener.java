/*
 * Click listener that reports each click to EventDispatcher.onViewClick, then calls
 * SendChatBoxView.onTimerCancelClick with the clicked view.
 */
package org.ixnozo.blackboard.android.ui.widget;

import com.ixravel.hunter.library.event.EventDispatcher;

final class SendChatBoxOnClickListener implements android.view.View.OnClickListener {

	private final SendChatBoxView outer;

	SendChatBoxOnClickListener(SendChatBoxView outer) {
		this.outer = outer;
	}

	@Override
	public void onClick(android.view.View v) {
		EventDispatcher.onViewClick(v);
		outer.onTimerCancelClick(v);
	}

}
