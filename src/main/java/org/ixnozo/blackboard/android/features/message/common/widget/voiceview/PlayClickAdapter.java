/*
 * Wraps a VoiceView.PlayClickListener as a click listener for VoiceView's container; on each click
 * it calls EventDispatcher.onViewClick first and then the listener.
 */
package org.ixnozo.blackboard.android.features.message.common.widget.voiceview;

import android.view.View;

import com.ixravel.hunter.library.event.EventDispatcher;

final class PlayClickAdapter implements View.OnClickListener {
	private final VoiceView.PlayClickListener listener;

	private PlayClickAdapter(VoiceView.PlayClickListener l) {
		listener = l;
	}

	static View.OnClickListener of(VoiceView.PlayClickListener l) {
		return new PlayClickAdapter(l);
	}

	@Override
	public void onClick(View view) {
		EventDispatcher.onViewClick(view);
		listener.onPlayClick(view);
	}
}
