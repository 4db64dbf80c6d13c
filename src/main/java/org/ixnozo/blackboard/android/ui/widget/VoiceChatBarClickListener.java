/*
 * Click listener set on VoiceChatBar's text field: it reports the click to
 * EventDispatcher.onViewClick, then calls resetPanels to close the face panel.
 */
package org.ixnozo.blackboard.android.ui.widget;

import android.view.View;

import com.ixravel.hunter.library.event.EventDispatcher;

final class VoiceChatBarClickListener implements View.OnClickListener {

	private final VoiceChatBar outer;

	VoiceChatBarClickListener(VoiceChatBar outer) {
		this.outer = outer;
	}

	@Override
	public void onClick(View v) {
		EventDispatcher.onViewClick(v);
		outer.resetPanels(v);
	}

}
