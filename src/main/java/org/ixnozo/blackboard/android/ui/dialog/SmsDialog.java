/*
 * Builds a vertical sheet of a receiver name over three buttons, all in the constructor, and tags
 * each button with a fixed option number. Presses go to one OnOptionClickListener; with none set,
 * any button just dismisses.
 */
package org.ixnozo.blackboard.android.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Asks how to remind a slip's receiver: option 0 by voice call, 1 by SMS, 2 cancel.
 */
public class SmsDialog extends Dialog {

    /** Told of the option pressed. */
    public interface OnOptionClickListener {
        void onOptionClick(int which);
    }

    private final TextView receiverView;
    private final Button voiceButton;
    private final Button smsButton;
    private final Button cancelButton;
    private OnOptionClickListener listener;

    public SmsDialog(Context context, int theme) {
        super(context, theme);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        receiverView = new TextView(context);
        voiceButton = option(context, 0);
        smsButton = option(context, 1);
        // Cancel goes through the same listener as the other two, so a listener must handle option
        // 2 and close the sheet itself.
        cancelButton = option(context, 2);
        root.addView(receiverView);
        root.addView(voiceButton);
        root.addView(smsButton);
        root.addView(cancelButton);
        setContentView(root);
    }

    /**
     * With a listener set, a press never dismisses; the default dismiss applies only while the
     * listener is null.
     */
    private Button option(Context context, final int which) {
        Button button = new Button(context);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onOptionClick(which);
                } else {
                    dismiss();
                }
            }
        });
        return button;
    }

    public void setReceiverName(String name) {
        receiverView.setText(name);
    }

    /**
     * Buttons start without text, so these setters must run before showing for the options to be
     * labelled.
     */
    public void setVoiceButtonText(int resId) {
        voiceButton.setText(resId);
    }

    public void setSmsButtonText(int resId) {
        smsButton.setText(resId);
    }

    public void setCancelButtonText(int resId) {
        cancelButton.setText(resId);
    }

    public void setOnOptionClickListener(OnOptionClickListener listener) {
        this.listener = listener;
    }
}
