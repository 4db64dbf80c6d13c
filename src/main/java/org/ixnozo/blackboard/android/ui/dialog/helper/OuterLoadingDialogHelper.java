package org.ixnozo.blackboard.android.ui.dialog.helper;

import android.content.Context;

import org.ixnozo.blackboard.android.ui.dialog.OutterLoadingDialog;

/** Shows and hides one loading dialog for a screen, made on first use. */
public class OuterLoadingDialogHelper {

    private final Context context;
    private OutterLoadingDialog dialog;

    public OuterLoadingDialogHelper(Context context) {
        this.context = context;
    }

    /**
     * Shows the dialog; cancelable lets back close it. The loading dialog shows no text, so
     * message is not displayed.
     */
    public void showDialog(CharSequence message, boolean cancelable) {
        if (dialog == null) {
            dialog = new OutterLoadingDialog(context);
        }
        dialog.setCancelable(cancelable);
        dialog.show();
    }

    public void dismiss() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
