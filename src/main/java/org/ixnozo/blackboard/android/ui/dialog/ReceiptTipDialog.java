package org.ixnozo.blackboard.android.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

/**
 * Tells, once, that receivers' reading of a message is shown on it; a tap closes the tip.
 */
public class ReceiptTipDialog extends Dialog {

    public ReceiptTipDialog(Context context) {
        super(context);
        TextView tip = new TextView(context);
        tip.setText("点击消息可查看接收人的阅读情况");
        tip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        setContentView(tip);
    }
}
