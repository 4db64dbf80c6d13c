/*
 * Supplies the message-content look for VoiceView, passed in through setResourceDelegate. It
 * differs from the input-box delegate only in the wave frames, the background, the play icon and
 * the text color. The stop icon, the more icon, the more background and display mode 1000 are the
 * same.
 */
package org.ixnozo.blackboard.android.features.message.common.widget.voiceview.helper;

import org.ixnozo.blackboard.android.R;
import org.ixnozo.blackboard.android.features.message.common.widget.voiceview.VoiceView;

public final class MessageResourceDelegate implements VoiceView.ResourceDelegate {
	@Override
	public int[] getFrameResIds() {
		return new int[]{R.drawable.ic_message_record_audio_progress_1, R.drawable.ic_message_record_audio_progress_2, R.drawable.ic_message_record_audio_progress_3};
	}

	@Override
	public int getBackgroundRes() {
		return R.drawable.message_audio_frame_style;
	}

	@Override
	public int getPlayIconRes() {
		return R.drawable.ic_message_content_record_audio_play;
	}

	@Override
	public int getStopIconRes() {
		return R.drawable.ic_record_audio_stop;
	}

	@Override
	public int getTextColorRes() {
		return R.color.bg_list_white_color;
	}

	@Override
	public int getMoreIconRes() {
		return R.drawable.ic_message_more;
	}

	@Override
	public int getDisplayMode() {
		return 1000;
	}

	@Override
	public int getMoreBackgroundRes() {
		return R.drawable.bg_voice_more;
	}
}
