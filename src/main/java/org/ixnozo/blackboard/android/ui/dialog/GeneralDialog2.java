/*
 * Builds a vertical sheet of a title, a message, a confirm button and a secondary button in the
 * constructor, so the setters change the views directly. The title starts hidden. The confirm
 * button has no click handler until setOnConfirmListener or getConfirmButton supplies one, and the
 * secondary button dismisses unless its handler is replaced through getSecondaryButton.
 */
package org.ixnozo.blackboard.android.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The older screens' confirmation sheet: an optional title, a message, a confirm button and a secondary (cancel)
 * button that closes the sheet.
 */
public class GeneralDialog2 extends Dialog {

    private final TextView titleView;
    private final TextView messageView;
    private final Button confirmButton;
    private final Button secondaryButton;

    public GeneralDialog2(Context context, int theme) {
        super(context, theme);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        titleView = new TextView(context);
        // setTitleText alone does not reveal the title; showTitle must also be called.
        titleView.setVisibility(View.GONE);
        messageView = new TextView(context);
        // Pressing confirm does nothing, not even dismiss, until a handler is attached.
        confirmButton = new Button(context);
        confirmButton.setText("确定");
        secondaryButton = new Button(context);
        secondaryButton.setText("取消");
        secondaryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        root.addView(titleView);
        root.addView(messageView);
        root.addView(confirmButton);
        root.addView(secondaryButton);
        setContentView(root);
    }

    public void setTitleText(String title) {
        titleView.setText(title);
    }

    public void showTitle() {
        titleView.setVisibility(View.VISIBLE);
    }

    public void setMessage(String message) {
        messageView.setText(message);
    }

    /**
     * Takes a string resource id, unlike the String overload; both replace the whole message.
     */
    public void setMessage(int resId) {
        messageView.setText(resId);
    }

    /** The prompt is the sheet's message. */
    public void setPrompt(int resId) {
        setMessage(resId);
    }

    public void setConfirmText(String text) {
        confirmButton.setText(text);
    }

    public void setCancelText(String text) {
        secondaryButton.setText(text);
    }

    /**
     * The handler must dismiss the sheet itself if the sheet should close.
     */
    public void setOnConfirmListener(View.OnClickListener listener) {
        confirmButton.setOnClickListener(listener);
    }

    public Button getConfirmButton() {
        return confirmButton;
    }

    public Button getSecondaryButton() {
        return secondaryButton;
    }
}
