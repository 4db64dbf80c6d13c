/*
 * Builds a two-item menu for one topic message: speech first, then comment. Each item's listener
 * is a small class that calls back into this menu. The menu forwards the choice and the message to
 * the Callback given at construction, and the comment choice also passes along the stored anchor
 * view.
 */
package org.ixnozo.blackboard.android.ui.dialog.menu;

import android.content.Context;
import android.view.View;

import com.ixravel.logic.model.topic.TopicMessage;

import java.util.ArrayList;
import java.util.List;

import org.ixnozo.blackboard.android.R;

/**
 * 话题消息的弹出菜单
 *
 */
public class TopicMessageMenu extends MenuProvider<TopicMessage> {

	private Context context;
	private View anchor;
	private Callback callback;

	public TopicMessageMenu(Context context, TopicMessage topicMessage, View anchor, Callback callback) {
		this.context = context;
		// The message goes into the inherited model field, which getItems checks.
		this.model = topicMessage;
		this.anchor = anchor;
		this.callback = callback;
	}

	@Override
	public List<MenuItem> getItems() {
		List<MenuItem> items = new ArrayList<>();
		// With no message the list is empty, and the popups show nothing for an empty list.
		if (model == null) {
			return items;
		}

		items.add(createVoiceItem());
		items.add(createCommentItem());
		return items;
	}

	private MenuItem createCommentItem() {
		MenuItem item = new MenuItem();
		item.setIconResId(R.drawable.ic_message_details_chat_comment);
		item.setResId(R.string.comment);
		item.setListener(new CommentClickListener(this));
		return item;
	}

	final void onCommentClicked(View v) {
		// A null callback turns both choices into no-ops.
		if (callback != null) {
			callback.onCommentSelected(anchor, model);
		}
	}

	private MenuItem createVoiceItem() {
		MenuItem item = new MenuItem();
		item.setIconResId(R.drawable.ic_message_details_chat_voice);
		item.setResId(R.string.speech);
		item.setListener(new VoiceClickListener(this));
		return item;
	}

	final void onSpeechClicked(View v) {
		if (callback != null) {
			callback.onSpeechSelected(model);
		}
	}

	public interface Callback {

		void onSpeechSelected(TopicMessage topicMessage);

		void onCommentSelected(View anchor, TopicMessage topicMessage);
	}
}
