/*
 * Wraps a VoiceChatBar and keeps the state that must survive between sends: the draft id, the
 * target and the max-mode flag. setupInputHelper should run before setHintText, because the hint
 * method reads the flag it stores. onSendComplete restores the stored draft id, refocuses and
 * resets the bar, and reloads quick-review templates when a helper exists.
 */
package org.ixnozo.blackboard.android.features.message.common.widget.voiceview.helper;

import android.app.Activity;
import android.content.Context;

import androidx.fragment.app.FragmentActivity;

import com.common.module.region.DensityUtils;
import com.ixravel.logic.model.template.CommentTemplate;

import org.ixnozo.blackboard.android.support.helper.QuickReviewHelper;
import org.ixnozo.blackboard.android.ui.widget.VoiceChatBar;
import org.ixnozo.blackboard.android.utils.ContentUtils;

/**
 * 语音输入框控制器
 */
public class VoiceChatBarController {
	private Context context;
	private VoiceChatBar chatBar;
	private String draftId;
	private Object target;
	private boolean maxMode;
	private QuickReviewHelper inputHelper;

	public VoiceChatBarController(Context ctx, VoiceChatBar bar) {
		context = ctx;
		chatBar = bar;
		chatBar.setAnimDelayMillis(10L);
	}

	public void release() {
		// saveDraft runs before clearInput, so it still sees the input before it is emptied.
		chatBar.saveDraft();
		chatBar.clearInput();
		DensityUtils.hideSoftInput(chatBar.getContext(), chatBar);
	}

	public void setupInputHelper(boolean maxMode, boolean canImportance, CommentTemplate.Type type) {
		this.maxMode = maxMode;
		Activity act = ContentUtils.getActivity(context);
		// A helper is built only in max mode when the context resolves to a FragmentActivity;
		// otherwise inputHelper keeps its earlier value, which is null unless an earlier call set
		// it.
		if (act instanceof FragmentActivity && maxMode) {
			FragmentActivity activity = (FragmentActivity) act;
			inputHelper = new QuickReviewHelper(activity, chatBar, type, canImportance);
		}
	}

	public void onSendComplete() {
		// draftId is null here if setDraftId was never called.
		chatBar.setDraftId(draftId);
		chatBar.setEditFocused();
		chatBar.resetInputState();
		ContentUtils.toggleSoftInput2(context);
		if (inputHelper != null) {
			inputHelper.reloadTemplates();
		}
	}

	public Object getTarget() {
		return target;
	}

	public void setTarget(Object target) {
		this.target = target;
		chatBar.setTarget(target);
	}

	public void setHintText(String text) {
		if (maxMode) {
			chatBar.setHintToMaxText(text);
		} else {
			chatBar.setHint(text);
		}
	}

	public VoiceChatBar getChatBar() {
		return chatBar;
	}

	public void setSendListener(VoiceChatBar.SendListener l) {
		chatBar.setOnSendClick(l);
	}

	public void setVoiceListener(VoiceChatBar.VoiceListener l) {
		chatBar.setOnVoiceListener(l);
	}

	public void setDraftId(String draftId) {
		this.draftId = draftId;
		chatBar.setDraftId(draftId);
	}
}
