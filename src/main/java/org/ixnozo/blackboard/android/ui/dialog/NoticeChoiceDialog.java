package org.ixnozo.blackboard.android.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Asks how to remind the receivers who have not answered: by voice call or by SMS.
 */
public class NoticeChoiceDialog extends Dialog {

    /** Told of the choice: true for the voice call, false for SMS. */
    public interface OnChoiceListener {
        void onChoice(boolean voice);
    }

    /** The text of setCount for the receivers who have not answered. */
    public final String countText = "%d人未反馈";

    private final TextView messageView;
    private final Button voiceButton;
    private final Button smsButton;
    private final Button cancelButton;
    private OnChoiceListener listener;

    public NoticeChoiceDialog(Context context, int theme) {
        super(context, theme);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        messageView = new TextView(context);
        voiceButton = choice(context, true);
        smsButton = choice(context, false);
        cancelButton = new Button(context);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        root.addView(messageView);
        root.addView(voiceButton);
        root.addView(smsButton);
        root.addView(cancelButton);
        setContentView(root);
    }

    private Button choice(Context context, final boolean voice) {
        Button button = new Button(context);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onChoice(voice);
                }
            }
        });
        return button;
    }

    /** Shows the count in the text (a format with one %d). */
    public void setCount(int count, String text) {
        messageView.setText(String.format(text, count));
    }

    /** The one receiver to remind. */
    public void setName(String name) {
        messageView.setText(name);
    }

    public void setVoiceButtonText(int resId) {
        voiceButton.setText(resId);
    }

    public void setSmsButtonText(int resId) {
        smsButton.setText(resId);
    }

    public void setCancelButtonText(int resId) {
        cancelButton.setText(resId);
    }

    public void setOnChoiceListener(OnChoiceListener listener) {
        this.listener = listener;
    }
}
