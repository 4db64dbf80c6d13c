/*
 * Bottom input dialog around a VoiceChatBar that supports voice recording and text entry, with
 * drafts and optional quick-review templates. initHelper should run before setHint and show: it
 * sets the hint mode and, for voice mode in a FragmentActivity, creates the QuickReviewHelper
 * whose templates show reloads. show applies the stored draft id, focuses and resets the bar, and
 * opens the keyboard. dismiss saves the draft, clears the input and hides the keyboard, while
 * dismissDialog closes without any of that.
 */
package org.ixnozo.blackboard.android.ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import androidx.fragment.app.FragmentActivity;

import com.ixravel.logic.model.template.CommentTemplate;

import org.ixnozo.blackboard.android.R;
import org.ixnozo.blackboard.android.support.helper.QuickReviewHelper;
import org.ixnozo.blackboard.android.ui.widget.VoiceChatBar;
import org.ixnozo.blackboard.android.utils.ContentUtils;

/**
 * 输入框(录音模式 & 文字输入模式)
 */
public class VoiceChatDialog extends Dialog {
    private Object target;
    private VoiceChatBar chatBar;
    private Context context;
    /**
     * Applied to the bar only in show(), so setDraftId must come before show to take effect.
     */
    private String draftId;
    private QuickReviewHelper helper;
    private boolean maxTextMode;

    public VoiceChatDialog(Context context) {
        super(context, R.style.generalDialogStyle);
        this.context = context;
        setupView(context);
    }

    private void setupView(Context context) {
        chatBar = new VoiceChatBar(context);
        chatBar.setAnimDelayMillis(10L);
        setContentView(chatBar);

        Window window = getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.gravity = Gravity.BOTTOM;
        params.dimAmount = 0.0f;
        params.softInputMode = WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(params);

        setOnKeyListener(new OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialogInterface, int i, KeyEvent keyEvent) {
                // Back goes through the overriding dismiss, so the draft is saved.
                if (keyEvent.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                    dismiss();
                }
                return false;
            }
        });
    }


    public void dismissDialog() {
        // Skips saving the draft, clearing the input and hiding the keyboard, so the bar keeps its
        // current text.
        super.dismiss();
    }

    @Override
    public void dismiss() {
        // The draft is saved before clearing, otherwise the typed text would be lost.
        chatBar.saveDraft();
        chatBar.clearInput();
        ((InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(chatBar.getWindowToken(), 0);
        super.dismiss();
    }


    public void initHelper(boolean voiceMode, boolean supportScrollEvaluation, CommentTemplate.Type type) {
        // The voiceMode flag doubles as the hint mode read by setHint.
        maxTextMode = voiceMode;
        Activity activity = ContentUtils.getActivity(context);
        // Outside a FragmentActivity or in text mode, helper keeps its earlier value, which is
        // null unless a previous call set it.
        if (activity instanceof FragmentActivity && voiceMode) {
            FragmentActivity fragment = (FragmentActivity) activity;
            helper = new QuickReviewHelper(fragment, chatBar, type, supportScrollEvaluation);
        }
    }
    @Override
    public void show() {
        chatBar.setDraftId(draftId);
        chatBar.setEditFocused();
        chatBar.resetInputState();
        ContentUtils.toggleSoftInput2(context);// 出现软键盘
        // Templates reload on every show when a helper exists.
        if (helper != null) {
            helper.reloadTemplates();
        }
        super.show();
    }

    public Object getTarget() {
        return target;
    }

    public void setTarget(Object target) {
        this.target = target;
        chatBar.setTarget(target);
    }

    public void setHint(String hint) {
        // maxTextMode comes from initHelper, so before that call the plain hint is used.
        if (maxTextMode) {
            chatBar.setHintToMaxText(hint);
        } else {
            chatBar.setHint(hint);
        }
    }

    /** 返回底部聊天框视图 */
    public VoiceChatBar getChatBar() {
        return chatBar;
    }

    /** 清空输入框 */
    public void resetInput() {
        chatBar.clearInput();
    }

    public void setOnSendClickListener(VoiceChatBar.SendListener onSendClick) {
        chatBar.setOnSendClick(onSendClick);
    }

    public void setOnVoiceListener(VoiceChatBar.VoiceListener onVoiceListener) {
        chatBar.setOnVoiceListener(onVoiceListener);
    }

    public void setDraftId(String draftId) {
        this.draftId = draftId;
    }
}
