package org.ixnozo.blackboard.android.ui.newactivity;

import android.content.DialogInterface;
import android.view.KeyEvent;

/**
 * Keeps the update dialog open on the back key: the user answers with one of its two buttons.
 */
class UpdateKeyListener implements DialogInterface.OnKeyListener {

    private final LoadingActivity activity;

    UpdateKeyListener(LoadingActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        return keyCode == KeyEvent.KEYCODE_BACK;
    }
}
