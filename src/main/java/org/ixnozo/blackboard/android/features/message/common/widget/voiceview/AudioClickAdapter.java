/*
 * Wraps a VoiceView.AudioDelegate as a click listener for VoiceView's more button; on each click
 * it calls EventDispatcher.onViewClick first and then the delegate.
 */
package org.ixnozo.blackboard.android.features.message.common.widget.voiceview;

import android.view.View;

import com.ixravel.hunter.library.event.EventDispatcher;

final class AudioClickAdapter implements View.OnClickListener {
	private final VoiceView.AudioDelegate delegate;

	private AudioClickAdapter(VoiceView.AudioDelegate d) {
		delegate = d;
	}

	static View.OnClickListener of(VoiceView.AudioDelegate d) {
		return new AudioClickAdapter(d);
	}

	@Override
	public void onClick(View view) {
		EventDispatcher.onViewClick(view);
		delegate.onAudioClick(view);
	}
}
