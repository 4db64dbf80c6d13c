/*
 * Builds a vertical sheet of two buttons, each tagged with a DialogInterface button code, and
 * passes each press to whichever listener is set before dismissing. The general button listener
 * wins over the agree-only listener, and every press closes the sheet.
 */
package org.ixnozo.blackboard.android.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

/**
 * The older registration screens' notice sheet: agree (BUTTON_POSITIVE) or disagree (BUTTON_NEGATIVE).
 */
public class NoticeDialog extends Dialog {

    /** Told when the notice is agreed to. */
    public interface OnDecideClickListener {
        void onClick(DialogInterface dialog);
    }

    /**
     * Hears both buttons with their which codes and, when set, takes precedence.
     */
    private DialogInterface.OnClickListener buttonListener;
    private OnDecideClickListener decideListener;

    public NoticeDialog(Context context, int theme) {
        super(context, theme);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.addView(button(context, "同意", DialogInterface.BUTTON_POSITIVE));
        root.addView(button(context, "不同意", DialogInterface.BUTTON_NEGATIVE));
        setContentView(root);
    }

    private Button button(Context context, String text, final int which) {
        Button button = new Button(context);
        button.setText(text);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With both listeners set, only buttonListener is called. A disagree press never
                // reaches decideListener.
                if (buttonListener != null) {
                    buttonListener.onClick(NoticeDialog.this, which);
                } else if (which == DialogInterface.BUTTON_POSITIVE && decideListener != null) {
                    decideListener.onClick(NoticeDialog.this);
                }
                // Runs after either listener, so listeners must not rely on the sheet staying
                // open.
                dismiss();
            }
        });
        return button;
    }

    public void setOnButtonClickListener(DialogInterface.OnClickListener listener) {
        buttonListener = listener;
    }

    public void setOnDecideClickListener(OnDecideClickListener listener) {
        decideListener = listener;
    }
}
