/*
 * Builds its content in code as a vertical stack of a text input, a send button and a recording
 * panel. All three are added, and setReplyType hides either the first two or the panel. The send
 * button hands the input's current text to the listener set through setSendListener.
 */
package org.ixnozo.blackboard.android.ui.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

/**
 * The reply sheet of a topic: a text input with a send button, or the voice panel when the reply is a recording.
 */
public class ReplyDialog extends Dialog {

    /** Told of the text to send. */
    public interface OnSendListener {
        /**
         * Gets whatever the input holds, which may be empty, because the button does no check
         * first.
         */
        void onSend(String content);
    }

    private final EditText input;
    private final Button sendButton;
    private final AddRecordBottomView recordView;
    /**
     * Null until setSendListener is called; taps made before then are dropped.
     */
    private OnSendListener sendListener;

    public ReplyDialog(Context context, int theme) {
        super(context, theme);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        input = new EditText(context);
        sendButton = new Button(context);
        sendButton.setText("发送");
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (sendListener != null) {
                    sendListener.onSend(input.getText().toString());
                }
            }
        });
        // The recording panel is built for every dialog, including text replies; setReplyType only
        // hides it.
        recordView = new AddRecordBottomView(context);
        root.addView(input);
        root.addView(sendButton);
        root.addView(recordView);
        setContentView(root);
    }

    /** 2 (a recording) shows the voice panel instead of the text input. */
    public void setReplyType(int type) {
        // Any type other than 2 counts as a text reply.
        boolean text = type != 2;
        input.setVisibility(text ? View.VISIBLE : View.GONE);
        sendButton.setVisibility(text ? View.VISIBLE : View.GONE);
        recordView.setVisibility(text ? View.GONE : View.VISIBLE);
    }

    public void setReplyHint(String hint) {
        input.setHint(hint);
    }

    public void setSendListener(OnSendListener listener) {
        sendListener = listener;
    }

    public void setDismissListener(DialogInterface.OnDismissListener listener) {
        setOnDismissListener(listener);
    }

    /**
     * Gives callers direct access to the recording panel inside the dialog.
     */
    public AddRecordBottomView getRecordView() {
        return recordView;
    }
}
