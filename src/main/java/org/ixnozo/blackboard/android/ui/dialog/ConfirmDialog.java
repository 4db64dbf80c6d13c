/*
 * Builds a dialog from a title view and two buttons, and holds the texts in fields until the init
 * calls copy them onto the views. A caller sets the texts, runs initTitle, initButtons and
 * initRightButton, then initLayout, which puts the title above a row of the two buttons and makes
 * that the content. Text set after an init call is not shown until that init call runs again. Both
 * buttons report through one DialogInterface listener.
 */
package org.ixnozo.blackboard.android.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The registration screens' result sheet: a title, a left button (BUTTON_NEGATIVE) and a right button
 * (BUTTON_POSITIVE). The texts are set first; the init* calls then put them on the views, and initLayout shows them.
 */
public class ConfirmDialog extends Dialog {

    private final TextView titleView;
    private final Button leftButton;
    private final Button rightButton;
    /**
     * Held only until the matching init call runs; changing it later does not touch the view.
     */
    private String titleText;
    private String leftText;
    private String rightText;
    private DialogInterface.OnClickListener listener;

    public ConfirmDialog(Context context, int theme) {
        super(context, theme);
        titleView = new TextView(context);
        leftButton = button(context, DialogInterface.BUTTON_NEGATIVE);
        rightButton = button(context, DialogInterface.BUTTON_POSITIVE);
    }

    /**
     * The which code is fixed per button here, so the listener tells the buttons apart by it. With
     * a listener set, a press does not dismiss, so closing is up to the listener; with none, the
     * press only dismisses.
     */
    private Button button(Context context, final int which) {
        Button button = new Button(context);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onClick(ConfirmDialog.this, which);
                } else {
                    dismiss();
                }
            }
        });
        return button;
    }

    public void setTitleText(String text) {
        titleText = text;
    }

    public void setLeftButtonText(String text) {
        leftText = text;
    }

    public void setRightButtonText(String text) {
        rightText = text;
    }

    public void initTitle() {
        titleView.setText(titleText);
    }

    /**
     * Sets only the left button's text; the right one needs initRightButton.
     */
    public void initButtons() {
        leftButton.setText(leftText);
    }

    public void initRightButton() {
        rightButton.setText(rightText);
    }

    public void hideLeftButton() {
        leftButton.setVisibility(View.GONE);
    }

    public void initLayout() {
        LinearLayout root = new LinearLayout(getContext());
        root.setOrientation(LinearLayout.VERTICAL);
        root.addView(titleView);
        LinearLayout buttons = new LinearLayout(getContext());
        buttons.addView(leftButton);
        buttons.addView(rightButton);
        root.addView(buttons);
        setContentView(root);
    }

    public void setOnButtonClickListener(DialogInterface.OnClickListener listener) {
        this.listener = listener;
    }
}
