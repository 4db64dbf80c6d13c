/*
 * Full-width bottom dialog wrapping a TextChatBar for typing text, shown with the soft keyboard
 * and without dimming the screen behind it. show opens the keyboard before the platform show.
 * dismiss, which the back key also triggers, closes the face panel and the keyboard first. Target,
 * hint, input clearing and the send callback all pass straight to the bar.
 */
package org.ixnozo.blackboard.android.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import org.ixnozo.blackboard.android.R;
import org.ixnozo.blackboard.android.ui.widget.TextChatBar;
import org.ixnozo.blackboard.android.utils.ContentUtils;

public class TextChatDialog extends Dialog {
    private Object target;
    private TextChatBar chatBar;
    private Context context;

    public TextChatDialog(Context context) {
        super(context, R.style.generalDialogStyle);
        this.context = context;
        setupView(context);
    }

    private void setupView(Context context) {
        chatBar = new TextChatBar(context);
        setContentView(chatBar);

        Window window = getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.gravity = Gravity.BOTTOM;
        params.dimAmount = 0.0f;
        // Resizing for the keyboard keeps the bottom-anchored bar visible above it.
        params.softInputMode = WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(params);

        setOnKeyListener(new OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialogInterface, int i, KeyEvent keyEvent) {
                // Returning false lets the dialog's own key handling run after this listener.
                if (keyEvent.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                    dismiss();
                }
                return false;
            }
        });
    }

    @Override
    public void dismiss() {
        // Done before super.dismiss() while the bar still has the window token needed to hide the
        // keyboard.
        chatBar.hideFacePanel();
        ((InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE))
                .hideSoftInputFromWindow(chatBar.getWindowToken(), 0);
        super.dismiss();
    }

    @Override
    public void show() {
        ContentUtils.toggleSoftInput2(context);// 出现软键盘
        super.show();
    }

    public Object getTarget() {
        return target;
    }

    public void setTarget(Object target) {
        // Kept here for getTarget and also handed to the bar.
        this.target = target;
        chatBar.setTarget(target);
    }

    public void setHint(String hint) {
        chatBar.setHint(hint);
    }

    /** 清空输入框 */
    public void clearInput() {
        chatBar.clearInput();
    }

    public void setOnSendClickListener(TextChatBar.OnSendClickListener onSendClick) {
        chatBar.setOnSendClick(onSendClick);
    }
}
