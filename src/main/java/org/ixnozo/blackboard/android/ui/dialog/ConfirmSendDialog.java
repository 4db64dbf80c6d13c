package org.ixnozo.blackboard.android.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Asks how to remind the members who have not read or taken part: item 0 by voice call, 1 by SMS, 2 cancel.
 */
public class ConfirmSendDialog extends Dialog {

    /** Told of the item pressed. */
    public interface OnSelectItemListener {
        void selectItem(int position);
    }

    /** The texts of setCount: members who have not voted, and members. */
    public final String surveyType = "%d人未参与";
    public final String memberType = "%d人";

    private final TextView messageView;
    private final Button voiceButton;
    private final Button smsButton;
    private final Button cancelButton;
    private OnSelectItemListener listener;

    public ConfirmSendDialog(Context context, int theme) {
        super(context, theme);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        messageView = new TextView(context);
        voiceButton = item(context, 0);
        smsButton = item(context, 1);
        cancelButton = item(context, 2);
        root.addView(messageView);
        root.addView(voiceButton);
        root.addView(smsButton);
        root.addView(cancelButton);
        setContentView(root);
    }

    private Button item(Context context, final int position) {
        Button button = new Button(context);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.selectItem(position);
                } else {
                    dismiss();
                }
            }
        });
        return button;
    }

    /** Shows the count in the text (a format with one %d). */
    public void setCount(int count, String text) {
        messageView.setText(String.format(text, count));
    }

    public void setMessageText(String message) {
        messageView.setText(message);
    }

    public void setVoiceText(int resId) {
        voiceButton.setText(resId);
    }

    public void setSmsText(int resId) {
        smsButton.setText(resId);
    }

    public void setCancelText(int resId) {
        cancelButton.setText(resId);
    }

    public void setOnSelectItemListener(OnSelectItemListener listener) {
        this.listener = listener;
    }
}
