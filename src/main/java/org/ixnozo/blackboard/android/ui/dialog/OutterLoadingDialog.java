package org.ixnozo.blackboard.android.ui.dialog;

import android.content.Context;

/** The loading dialog as shown by screens and list items outside the dialogs' own package. */
public class OutterLoadingDialog extends LoadingDialog {

    public OutterLoadingDialog(Context context) {
        super(context);
    }
}
