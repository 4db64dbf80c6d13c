/*
 * Builds a general question dialog in code, stacking icon, title, message, sub-message, two hint
 * labels, a check box and positive and negative buttons in one vertical layout. Every part starts
 * visible; the screen sets texts and hides or shows parts with the paired methods. Both buttons
 * report to an optional Callback; with no callback the negative button dismisses the dialog while
 * the positive one does nothing. setListener replaces the positive button's handler, so after it
 * the Callback's onPositive is no longer called.
 */
package org.ixnozo.blackboard.android.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The older class screens' question sheet (same name, same child): icon, title, message, sub-message, hints, a check
 * box, and positive and negative buttons, each part shown or hidden by the screen.
 */
public class CommonDialog extends Dialog {

    /** Told of the button pressed. */
    public interface Callback {
        void onPositive();

        void onNegative();
    }

    /**
     * The root that holds every part; getContentView exposes it.
     */
    private final LinearLayout contentView;
    private final ImageView iconView;
    private final TextView titleView;
    private final TextView messageView;
    private final TextView subMessageView;
    private final TextView extraHintView;
    private final TextView inputHintView;
    private final CheckBox checkBox;
    private final Button positiveButton;
    private final Button negativeButton;
    private Callback callback;

    public CommonDialog(Context context, int theme) {
        super(context, theme);
        contentView = new LinearLayout(context);
        contentView.setOrientation(LinearLayout.VERTICAL);
        iconView = new ImageView(context);
        titleView = new TextView(context);
        messageView = new TextView(context);
        subMessageView = new TextView(context);
        extraHintView = new TextView(context);
        inputHintView = new TextView(context);
        checkBox = new CheckBox(context);
        positiveButton = new Button(context);
        positiveButton.setText("确定");
        negativeButton = new Button(context);
        negativeButton.setText("取消");
        // Does nothing when no callback is set; the dialog stays open.
        positiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback != null) {
                    callback.onPositive();
                }
            }
        });
        negativeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback != null) {
                    callback.onNegative();
                } else {
                    // Without a callback the negative button still closes the dialog; the positive
                    // button has no such fallback.
                    dismiss();
                }
            }
        });
        // The array order is the on-screen order, top to bottom.
        View[] parts = {iconView, titleView, messageView, subMessageView, extraHintView, inputHintView, checkBox,
                positiveButton, negativeButton};
        for (View part : parts) {
            contentView.addView(part);
        }
        setContentView(contentView);
    }

    public View getContentView() {
        return contentView;
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    /** Handles the positive button instead of the callback. */
    public void setListener(View.OnClickListener listener) {
        // Replaces the handler set in the constructor, so callback.onPositive stops being called;
        // the negative button is unaffected.
        positiveButton.setOnClickListener(listener);
    }

    public void setTitleText(String title) {
        titleView.setText(title);
    }

    public void setMessage(String message) {
        messageView.setText(message);
    }

    /**
     * Another name for setMessage.
     */
    public void setMessageText(String message) {
        setMessage(message);
    }

    public void setSubMessage(String message) {
        subMessageView.setText(message);
    }

    /**
     * Overrides the default label set in the constructor.
     */
    public void setPositiveText(String text) {
        positiveButton.setText(text);
    }

    public void hideIcon() {
        iconView.setVisibility(View.GONE);
    }

    public void hideTitle() {
        titleView.setVisibility(View.GONE);
    }

    /**
     * The show methods matter only after a matching hide, since every part starts visible.
     */
    public void showSubMessage() {
        subMessageView.setVisibility(View.VISIBLE);
    }

    public void hideSubMessage() {
        subMessageView.setVisibility(View.GONE);
    }

    public void showExtraHint() {
        extraHintView.setVisibility(View.VISIBLE);
    }

    public void hideExtraHint() {
        extraHintView.setVisibility(View.GONE);
    }

    public void showInputHint() {
        inputHintView.setVisibility(View.VISIBLE);
    }

    public void hideInputHint() {
        inputHintView.setVisibility(View.GONE);
    }

    public void hideCheckBox() {
        checkBox.setVisibility(View.GONE);
    }

    public void hideNegativeButton() {
        negativeButton.setVisibility(View.GONE);
    }
}
