/*
 * Builds a message view above one confirm button in the constructor, so setMessage writes straight
 * to the view.
 */
package org.ixnozo.blackboard.android.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Tells the user that the application to join a class was refused; the confirm button acknowledges it.
 */
public class RejectDialog extends Dialog {

    private final TextView messageView;
    private final Button confirmButton;

    public RejectDialog(Context context, int theme) {
        super(context, theme);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        messageView = new TextView(context);
        // No click handler is set here, so pressing the button does nothing, not even dismiss,
        // until setOnConfirmListener supplies one. That handler must dismiss the dialog itself if
        // the dialog should close.
        confirmButton = new Button(context);
        confirmButton.setText("知道了");
        root.addView(messageView);
        root.addView(confirmButton);
        setContentView(root);
    }

    public void setMessage(String message) {
        messageView.setText(message);
    }

    public void setOnConfirmListener(android.view.View.OnClickListener listener) {
        confirmButton.setOnClickListener(listener);
    }
}
