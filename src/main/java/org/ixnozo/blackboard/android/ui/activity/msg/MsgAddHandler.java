/*
 * Receives the files from the forwarded-image download and adds them to the editor's picked
 * images.
 */
package org.ixnozo.blackboard.android.ui.activity.msg;

import android.os.Handler;
import android.os.Message;

import java.io.File;
import java.util.List;

/** Message 1 carries the forwarded message's images, downloaded to files: they join the picked images. */
class MsgAddHandler extends Handler {
    private final MsgAddActivity activity;

    MsgAddHandler(MsgAddActivity activity) {
        this.activity = activity;
    }

    @Override
    @SuppressWarnings("unchecked")
    public void handleMessage(Message msg) {
        // Any message code other than 1 is ignored.
        if (msg.what != 1) {
            return;
        }
        // The loading dialog may not exist, hence the null check.
        if (activity.loadingDialog != null) {
            activity.loadingDialog.dismiss();
        }
        // Each file goes into imageFiles and its path into imagePaths in the same step, keeping
        // the two lists parallel.
        for (File file : (List<File>) msg.obj) {
            activity.imageFiles.add(file);
            activity.imagePaths.add(file.getPath());
        }
        activity.imageAdapter.notifyDataSetChanged();
        activity.updatePicState();
    }
}
