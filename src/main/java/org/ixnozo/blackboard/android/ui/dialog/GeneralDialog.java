/*
 * Builds a vertical sheet of a title, a message, three choice buttons and a cancel button in the
 * constructor. Choice presses go to one Callback by index; with no Callback they do nothing and
 * leave the sheet open, while cancel always dismisses. Setting the Callback also reveals the
 * built-in picture choice, which stays hidden before that.
 */
package org.ixnozo.blackboard.android.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The older screens' picture-source sheet: a title and message, then the choices built-in picture (index 0, shown
 * once a Callback is set), album (1, the confirm button) and camera (2, the secondary button), and cancel.
 */
public class GeneralDialog extends Dialog {

    /** Told of the choice's index. */
    public interface Callback {
        void onSelect(int index);
    }

    private final TextView titleView;
    private final TextView messageView;
    private final Button builtinButton;
    private final Button confirmButton;
    private final Button secondaryButton;
    private Callback callback;

    public GeneralDialog(Context context, int theme) {
        super(context, theme);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        titleView = new TextView(context);
        messageView = new TextView(context);
        builtinButton = choice(context, "默认图片", 0);
        // Hidden here; only setCallback shows it, and passing null to setCallback still leaves it
        // visible.
        builtinButton.setVisibility(View.GONE);
        confirmButton = choice(context, "从相册选择", 1);
        secondaryButton = choice(context, "拍照", 2);
        // Cancel bypasses the Callback, so the Callback is not told of this dismissal.
        Button cancelButton = new Button(context);
        cancelButton.setText("取消");
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        root.addView(titleView);
        root.addView(messageView);
        root.addView(builtinButton);
        root.addView(confirmButton);
        root.addView(secondaryButton);
        root.addView(cancelButton);
        setContentView(root);
    }

    private Button choice(Context context, String text, final int index) {
        Button button = new Button(context);
        button.setText(text);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Choices never dismiss the sheet themselves, so the callback must close it after
                // acting.
                if (callback != null) {
                    callback.onSelect(index);
                }
            }
        });
        return button;
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
        builtinButton.setVisibility(View.VISIBLE);
    }

    public void setTitleText(String title) {
        titleView.setText(title);
    }

    public void setMessage(int resId) {
        messageView.setText(resId);
    }

    /** Replaces the album choice's handling. */
    public void setOnConfirmListener(View.OnClickListener listener) {
        // Replaces the handler from choice, so the Callback no longer receives index 1.
        confirmButton.setOnClickListener(listener);
    }

    /**
     * Callers can change the camera button's text or click handling through this reference.
     */
    public Button getSecondaryButton() {
        return secondaryButton;
    }
}
