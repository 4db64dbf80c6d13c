/*
 * Binds a topic message that carries only an audio clip. It shows the formatted duration and loads
 * the play icon image through the comment listener. A tap on the play area goes through
 * VoiceClickListener2 to onVoiceClick, which hands the tagged message and the row's icon to
 * loadTopicImage. A tap on the background goes through VoiceActionClickListener to
 * onVoiceItemAction, which passes a position to onItemClick. Long presses on the play area use the
 * inherited long-click handling.
 */
package org.ixnozo.blackboard.android.features.message.topic.item;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseViewHolder;
import com.ixravel.logic.model.Comment;
import com.ixravel.logic.model.topic.TopicMessage;

import org.ixnozo.blackboard.android.R;
import org.ixnozo.blackboard.android.callback.BiCallback;
import org.ixnozo.blackboard.android.features.message.topic.listener.TopicCommentListener;
import org.ixnozo.blackboard.android.model.CommentInfo;
import org.ixnozo.blackboard.android.support.audio.helper.VoiceAnimHelper;
import org.ixnozo.blackboard.android.ui.dialog.menu.PopupMenu;

@com.chad.library.adapter.base.annotation.ItemProviderTag(viewType = 203, layout = R.layout.item_dis_right_voice)
public class VoiceItem extends TopicMessageResendBinder {

	/**
	 * The same listener given to the base class; it may be null, and each use checks for it.
	 */
	private TopicCommentListener voiceListener;

	VoiceItem(BiCallback<TopicMessage, CommentInfo> commentCallback, BiCallback<View, TopicMessage> onClickCB,
			BiCallback<View, TopicMessage> onLongClickCB, TopicCommentListener listener,
			BiCallback<Comment, Integer> onItemClickCB) {
		super(commentCallback, onClickCB, onLongClickCB, listener, onItemClickCB);
		voiceListener = listener;
	}

	@Override
	public void convert(BaseViewHolder helper, TopicMessage item, int position) {
		super.convert(helper, item, position);
		FrameLayout layout = helper.getView(R.id.layout_audio_play_action);
		layout.setTag(R.layout.activity_main, item);
		PopupMenu.trackTouchPosition(layout);
		layout.setOnClickListener(new VoiceClickListener2(this, helper));
		layout.setOnLongClickListener(v -> {
			onItemLongClick(v);
			return true;
		});

		FrameLayout action = helper.getView(R.id.voice_text_layout_bg);
		// This view is tagged with the adapter position rather than the message.
		action.setTag(R.layout.activity_main, position);
		action.setOnClickListener(new VoiceActionClickListener(this));
		TextView textView = helper.getView(R.id.action_audio_play_text);
		// getAudio() is read without a check, so any message bound here must carry audio.
		textView.setText(VoiceAnimHelper.formatDuration(item.getAudio().getDuration()));

		if (voiceListener != null) {
			ImageView audioImage = helper.getView(R.id.action_audio_play_image);
			voiceListener.loadImage(audioImage, item.getId());
		}
	}

	final void onVoiceClick(BaseViewHolder helper, View view) {
		// Reads the message back from the play area's tag; a view with no tag is ignored.
		TopicMessage item = (TopicMessage) view.getTag(R.layout.activity_main);
		if (item != null) {
			if (voiceListener != null) {
				ImageView audioImage = helper.getView(R.id.action_audio_play_image);
				voiceListener.loadTopicImage(item, audioImage);
			}
		}
	}

	final void onVoiceItemAction(View view) {
		int position = getPosition(view);
		// Only a non-negative position from getPosition reaches the listener.
		if (position > -1) {
			if (voiceListener != null) {
				voiceListener.onItemClick(getPosition(view));
			}
		}
	}
}
