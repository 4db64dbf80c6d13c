/*
 * Click listener bound to one Video: each click is reported to EventDispatcher.onViewClick, then
 * that video and the clicked view go to TextAudioImageView.openVideo.
 */
package org.ixnozo.blackboard.android.ui.widget;

import com.ixravel.hunter.library.event.EventDispatcher;
import com.ixravel.logic.model.Video;

final class VideoClickListener implements android.view.View.OnClickListener {

	private final TextAudioImageView outer;
	private final Video video;

	VideoClickListener(TextAudioImageView outer, Video video) {
		this.outer = outer;
		this.video = video;
	}

	@Override
	public void onClick(android.view.View v) {
		EventDispatcher.onViewClick(v);
		outer.openVideo(video, v);
	}

}
