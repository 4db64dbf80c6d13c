/*
 * Builds a vertical sheet of a title, a message, a confirm button and a cancel button in the
 * constructor. Cancel dismisses, while confirm does nothing until setOnConfirmListener gives it a
 * handler. The type field changes only how setMessage formats its text.
 */
package org.ixnozo.blackboard.android.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The older screens' prompt with a confirm and a cancel button; type 1 shows the message (a mobile number) as the
 * one to call.
 */
public class PromptDialog extends Dialog {

    private final TextView titleView;
    private final TextView messageView;
    private final Button confirmButton;
    private final Button cancelButton;
    /**
     * Starts at 0, so messages show unchanged until setType(1).
     */
    private int type;

    public PromptDialog(Context context, int theme) {
        super(context, theme);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        titleView = new TextView(context);
        messageView = new TextView(context);
        confirmButton = new Button(context);
        cancelButton = new Button(context);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        root.addView(titleView);
        root.addView(messageView);
        root.addView(confirmButton);
        root.addView(cancelButton);
        setContentView(root);
    }

    public void setTitleText(String title) {
        titleView.setText(title);
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setMessage(String message) {
        // The prefix is applied when the text is set, so setType must come first; changing the
        // type afterwards leaves the shown text as it was. With type 1, a message m becomes the
        // fixed prefix, a space, then m.
        messageView.setText(type == 1 ? "拨打 " + message : message);
    }

    public void setConfirmText(String text) {
        confirmButton.setText(text);
    }

    public void setCancelText(String text) {
        cancelButton.setText(text);
    }

    public void setOnConfirmListener(View.OnClickListener listener) {
        confirmButton.setOnClickListener(listener);
    }
}
