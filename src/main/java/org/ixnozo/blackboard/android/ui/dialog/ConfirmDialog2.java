/*
 * Builds a vertical prompt of three text views over a confirm and a cancel button, all added in
 * the constructor, so every setter writes straight to a view and may run before or after show.
 * Button presses go to one OnSelectItemListener as position 0 or 1; without it, confirm dismisses
 * and cancel cancels. Several setters only forward to one another. setOnConfirmListener takes the
 * confirm button away from the item listener.
 */
package org.ixnozo.blackboard.android.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The older screens' prompt: title, message, content, a confirm button (item 0) and, unless the button count is 1
 * or until showCancelButton, a cancel button (item 1).
 */
public class ConfirmDialog2 extends Dialog {

    /** Told of the button pressed: 0 confirm, 1 cancel. */
    public interface OnSelectItemListener {
        void selectItem(int position);
    }

    private final TextView titleView;
    private final TextView messageView;
    private final TextView contentView;
    private final Button confirmButton;
    private final Button cancelButton;
    private OnSelectItemListener listener;
    private UpdateCallback updateCallback;

    public ConfirmDialog2(Context context, int theme) {
        super(context, theme);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        titleView = new TextView(context);
        messageView = new TextView(context);
        contentView = new TextView(context);
        // Cancel is visible from the start; setButtonCount(1) hides it, and showCancelButton or a
        // count above 1 shows it again.
        confirmButton = item(context, "确定", 0);
        cancelButton = item(context, "取消", 1);
        root.addView(titleView);
        root.addView(messageView);
        root.addView(contentView);
        root.addView(confirmButton);
        root.addView(cancelButton);
        setContentView(root);
    }

    private Button item(Context context, String text, final int position) {
        Button button = new Button(context);
        button.setText(text);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A set listener gets the press instead of the default close, so it must close the
                // dialog itself. With none, cancel() also runs any OnCancelListener before
                // dismissing, while confirm only dismisses.
                if (listener != null) {
                    listener.selectItem(position);
                } else if (position == 1) {
                    cancel();
                } else {
                    dismiss();
                }
            }
        });
        return button;
    }

    public void setTitleText(String title) {
        titleView.setText(title);
    }

    public void setMessageText(String message) {
        messageView.setText(message);
    }

    public void setMessage(String message) {
        setMessageText(message);
    }

    /** 1: a message with confirm and cancel. */
    public void setLayoutType(int type) {
        // Any other type leaves the buttons as they are.
        if (type == 1) {
            showCancelButton();
        }
    }

    public void setContent(String content) {
        contentView.setText(content);
    }

    /** 1 leaves only the confirm button. */
    public void setButtonCount(int count) {
        // Counts of 0 and 1 both hide cancel; a count of 2 shows it.
        cancelButton.setVisibility(count > 1 ? View.VISIBLE : View.GONE);
    }

    public void showCancelButton() {
        cancelButton.setVisibility(View.VISIBLE);
    }

    public void setConfirmText(String text) {
        confirmButton.setText(text);
    }

    public void setConfirmButtonText(String text) {
        setConfirmText(text);
    }

    public void setCancelText(String text) {
        cancelButton.setText(text);
    }

    public void setCancelButtonText(String text) {
        setCancelText(text);
    }

    public void setPositiveText(String text) {
        setConfirmText(text);
    }

    public void setNegativeText(String text) {
        setCancelText(text);
    }

    /** Handles the confirm button instead of the item listener. */
    public void setOnConfirmListener(View.OnClickListener listener) {
        // Replaces the handler set in item, so the item listener no longer hears position 0 and
        // the default dismiss is gone too.
        confirmButton.setOnClickListener(listener);
    }

    public Button getConfirmButton() {
        return confirmButton;
    }

    public void setOnSelectItemListener(OnSelectItemListener listener) {
        this.listener = listener;
    }

    public void setUpdateCallback(UpdateCallback callback) {
        updateCallback = callback;
    }
}
