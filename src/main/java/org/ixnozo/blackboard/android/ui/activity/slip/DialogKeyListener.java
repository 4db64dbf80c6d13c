/*
 * Catches the back key on the audio dialog so that playback stops as the dialog closes.
 */
package org.ixnozo.blackboard.android.ui.activity.slip;

import android.content.DialogInterface;
import android.view.KeyEvent;

/** Back on the audio dialog stops the audio and closes the dialog. */
class DialogKeyListener implements DialogInterface.OnKeyListener {
    private final SlipActivity activity;

    DialogKeyListener(SlipActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        // Only the key release acts, so one press stops and dismisses once, and returning true
        // consumes it. Other keys and the key-down event fall through.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
            activity.audioManager.stop();
            dialog.dismiss();
            return true;
        }
        return false;
    }
}
