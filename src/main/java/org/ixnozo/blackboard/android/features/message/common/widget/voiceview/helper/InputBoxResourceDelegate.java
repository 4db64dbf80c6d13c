/*
 * Supplies the input-box look that VoiceView uses by default: three wave frames, a stretchable
 * input-box background, play and stop icons, a text color, and the more icon and its background.
 * getDisplayMode returns 1000, which VoiceView treats as the medium more-button style.
 */
package org.ixnozo.blackboard.android.features.message.common.widget.voiceview.helper;

import org.ixnozo.blackboard.android.R;
import org.ixnozo.blackboard.android.features.message.common.widget.voiceview.VoiceView;

public final class InputBoxResourceDelegate implements VoiceView.ResourceDelegate {
	@Override
	public int[] getFrameResIds() {
		// Returns a new array on each call; VoiceView reads indexes 0 to 2.
		return new int[]{R.drawable.ic_input_box_record_audio_progress_1, R.drawable.ic_input_box_record_audio_progress_2, R.drawable.ic_input_box_record_audio_progress_3};
	}

	@Override
	public int getBackgroundRes() {
		return R.drawable.bg_input_box_record_audio_stretch;
	}

	@Override
	public int getPlayIconRes() {
		return R.drawable.ic_record_audio_play;
	}

	@Override
	public int getStopIconRes() {
		return R.drawable.ic_record_audio_stop;
	}

	@Override
	public int getTextColorRes() {
		return R.color.release_text_color;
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
