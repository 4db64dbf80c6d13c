/*
 * Wraps a ProgressDialog in a Runnable whose run() shows it, so VideoCompressor can hand the show
 * call to ContentUtils.runOnUiThread.
 */
package org.ixnozo.blackboard.android.support.video.compress;

import android.app.ProgressDialog;

final class DialogShowRunnable implements Runnable {
    private final ProgressDialog dialog;

    private DialogShowRunnable(ProgressDialog dialog) {
        this.dialog = dialog;
    }

    static Runnable create(ProgressDialog dialog) {
        return new DialogShowRunnable(dialog);
    }

    @Override
    public void run() {
        dialog.show();
    }
}
