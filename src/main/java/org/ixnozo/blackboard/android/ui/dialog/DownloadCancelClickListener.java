/*
 * Handles the cancel action of a download progress dialog: after reporting the click to
 * EventDispatcher.onViewClick it calls FileHandleDialog.onProgressCancel, which disposes the
 * running download and dismisses the progress dialog this listener was built with.
 */
package org.ixnozo.blackboard.android.ui.dialog;

import android.view.View;

import com.ixravel.hunter.library.event.EventDispatcher;

final class DownloadCancelClickListener implements View.OnClickListener {
    private final FileHandleDialog dialog;
    private final UploadProgressDialog progressDialog;

    DownloadCancelClickListener(FileHandleDialog dialog, UploadProgressDialog progressDialog) {
        this.dialog = dialog;
        this.progressDialog = progressDialog;
    }

    @Override
    public void onClick(View v) {
        EventDispatcher.onViewClick(v);
        dialog.onProgressCancel(this.progressDialog, v);
    }
}
