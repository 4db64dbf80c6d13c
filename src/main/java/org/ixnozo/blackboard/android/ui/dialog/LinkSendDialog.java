package org.ixnozo.blackboard.android.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.Patterns;
import android.widget.EditText;
import android.widget.Toast;

import org.ixnozo.blackboard.android.R;

/**
 * The composer's "add a link" dialog: the user types a link; confirming takes only a web address
 * (else the invalid-link toast), cancelling closes it.
 */
public class LinkSendDialog extends Dialog {

    public LinkSendDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_link_send);
        final EditText linkEdit = findViewById(R.id.et_link);
        findViewById(R.id.tv_cancel).setOnClickListener(v -> dismiss());
        findViewById(R.id.tv_save).setOnClickListener(v -> {
            if (Patterns.WEB_URL.matcher(linkEdit.getText().toString().trim()).matches()) {
                dismiss();
            } else {
                Toast.makeText(getContext(), R.string.illegal_url, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
