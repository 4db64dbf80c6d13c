/*
 * Binds a topic message that has both text and an audio clip. It shows the linked text and the
 * formatted clip duration, and it loads the play icon image through the comment listener. A click
 * on the play area goes through TextVoiceClickListener to onVoiceClick, which hands the tagged
 * message and the row's icon to the listener. A click on the background goes through
 * TextVoiceActionClickListener to onVoiceItemAction, which passes a position to the listener. Long
 * presses on the text and on the play area use the inherited long-click handling.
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
import org.ixnozo.blackboard.android.utils.ContentUtils;

@com.chad.library.adapter.base.annotation.ItemProviderTag(viewType = 206, layout = R.layout.item_dis_right_text_voice)
public class TextVoiceItem extends TopicMessageResendBinder {
	
	/**
	 * The same listener given to the base class, kept here for the voice callbacks; it may be
	 * null, and each use checks for that.
	 */
	private TopicCommentListener voiceListener;

	TextVoiceItem(BiCallback<TopicMessage, CommentInfo> commentCallback, BiCallback<View, TopicMessage> onClickCB,
			BiCallback<View, TopicMessage> onLongClickCB, TopicCommentListener listener,
			BiCallback<Comment, Integer> onItemClickCB) {
		super(commentCallback, onClickCB, onLongClickCB, listener, onItemClickCB);
		voiceListener = listener;
	}

	@Override
	public void convert(BaseViewHolder helper, TopicMessage item, int position) {
		super.convert(helper, item, position);
		TextView content = helper.getView(R.id.tv_msg_content);
		PopupMenu.trackTouchPosition(content);
		content.setTag(R.layout.activity_main, item);
		ContentUtils.setTextWithLinks(mContext, item.getContent(), content);
		content.setOnLongClickListener(v -> {
			onItemLongClick(v);
			return true;
		});

		FrameLayout action = helper.getView(R.id.layout_audio_play_action);
		action.setTag(R.layout.activity_main, item);
		PopupMenu.trackTouchPosition(action);
		action.setOnClickListener(new TextVoiceClickListener(TextVoiceItem.this,helper));
		action.setOnLongClickListener(v -> {
			onItemLongClick(v);
			return true;
		});

		FrameLayout layout = helper.getView(R.id.voice_text_layout_bg);
		// This view is tagged with the adapter position, not the message, unlike the other tagged
		// views.
		layout.setTag(R.layout.activity_main, position);
		layout.setOnClickListener(new TextVoiceActionClickListener(this));

		TextView textView = helper.getView(R.id.action_audio_play_text);
		// getAudio() is read without a check, so any message bound here must carry audio.
		textView.setText(VoiceAnimHelper.formatDuration(item.getAudio().getDuration()));

		if (voiceListener != null) {
			ImageView audioImage = helper.getView(R.id.action_audio_play_image);
			voiceListener.loadImage(audioImage, item.getId());
		}
	}

	/**
	 * Reads the message back from the tapped view's tag; a view with no tag is ignored.
	 */
	final void onVoiceClick(BaseViewHolder helper, View view) {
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
