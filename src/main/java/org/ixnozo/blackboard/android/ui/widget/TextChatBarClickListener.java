/*
 * Click listener that reports each click to EventDispatcher.onViewClick, then calls
 * TextChatBar.resetEmojiPanel with the clicked view.
 */
package org.ixnozo.blackboard.android.ui.widget;

import android.view.View;

import com.ixravel.hunter.library.event.EventDispatcher;

final class TextChatBarClickListener implements View.OnClickListener {

	private final TextChatBar outer;

	TextChatBarClickListener(TextChatBar outer) {
		this.outer = outer;
	}

	@Override
	public void onClick(View v) {
		EventDispatcher.onViewClick(v);
		outer.resetEmojiPanel(v);
	}

}
