/*
 * A comment input dialog docked at the bottom of the screen, whose whole content is a TextChatBar.
 * The dialog forwards target, hint, send listener and draft id to the bar, and saves the draft and
 * hides the keyboard each time it is dismissed. attachHelper may add a QuickReviewHelper, which
 * reloads its templates on every show. Call setDraftId and attachHelper before show, because show
 * reads both the stored draft id and the helper.
 */
package org.ixnozo.blackboard.android.ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import androidx.fragment.app.FragmentActivity;

import com.ixravel.logic.model.template.CommentTemplate;

import org.ixnozo.blackboard.android.R;
import org.ixnozo.blackboard.android.support.helper.QuickReviewHelper;
import org.ixnozo.blackboard.android.ui.widget.TextChatBar;
import org.ixnozo.blackboard.android.utils.ContentUtils;

public class CommentInputDialog extends Dialog {

	private Context context;
	private TextChatBar chatBar;
	private QuickReviewHelper chatHelper;

	private boolean fragmentMode;
	private String draftId;

	public CommentInputDialog(Context context) {
		super(context, R.style.generalDialogStyle);
		this.context = context;
		initView(context);
	}

	private void initView(Context context) {
		chatBar = new TextChatBar(context);
		setContentView(chatBar);

		// The window is full width and as tall as the bar, with no background dim. It resizes when
		// the keyboard opens, so the bar stays above it.
		WindowManager.LayoutParams params = getWindow().getAttributes();
		params.gravity = Gravity.BOTTOM;
		params.dimAmount = 0;
		params.softInputMode = WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE;
		params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
		params.width = ViewGroup.LayoutParams.MATCH_PARENT;
		getWindow().setAttributes(params);

		// The back key dismisses the dialog, but the listener returns false, so the key event is
		// not consumed here.
		setOnKeyListener((dialog, keyCode, event) -> {
			if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
				dismiss();
			}
			return false;
		});
	}

	/**
	 * The helper is built only when fragmentMode is true and the context resolves to a
	 * FragmentActivity. Otherwise chatHelper keeps its earlier value. fragmentMode is stored in
	 * every case, and setHintText reads it later.
	 */
	public void attachHelper(boolean fragmentMode, boolean hasBtn, CommentTemplate.Type tempType) {
		this.fragmentMode = fragmentMode;

		Activity activity = ContentUtils.getActivity(context);
		if (activity instanceof FragmentActivity && fragmentMode) {
			FragmentActivity fa = (FragmentActivity) activity;
			chatHelper = new QuickReviewHelper(fa, chatBar, tempType, hasBtn);
		}
	}

	@Override
	public void dismiss() {
		// The draft is saved before the input is cleared. In the reverse order saveDraft would see
		// an already emptied bar.
		chatBar.saveDraft();
		chatBar.clearInput();
		((InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(chatBar.getWindowToken(), 0);
		super.dismiss();
	}

	@Override
	public void show() {
		// The id stored by setDraftId takes effect only here. Changing it while the dialog is open
		// does not reach the bar until the next show.
		chatBar.setDraftId(draftId);
		chatBar.setEditFocused();
		ContentUtils.toggleSoftInput2(context);

		if (chatHelper != null) {
			chatHelper.reloadTemplates();
		}

		super.show();
	}

	private Object target;

	public void setTarget(Object target) {
		this.target = target;
		chatBar.setTarget(target);
	}

	public void setHintText(String text) {
		// fragmentMode is false until attachHelper sets it, so without that call the plain setHint
		// path is used.
		if (fragmentMode) {
			chatBar.setHintToMaxText(text);
		} else {
			chatBar.setHint(text);
		}
	}

	public TextChatBar getChatBar() {
		return chatBar;
	}

	public void clearInput() {
		chatBar.clearInput();
	}

	public void setOnSendListener(TextChatBar.OnSendClickListener onSendListener) {
		chatBar.setOnSendClick(onSendListener);
	}

	public void setDraftId(String draftId) {
		this.draftId = draftId;
	}
}
