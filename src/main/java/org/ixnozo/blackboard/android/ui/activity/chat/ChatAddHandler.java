/*
 * Handles message 1, whose obj holds a list of image files. It dismisses the loading dialog if one
 * exists, adds each file to the compose screen's image lists and refreshes the image grid.
 */
package org.ixnozo.blackboard.android.ui.activity.chat;

import android.os.Handler;
import android.os.Message;
import android.view.View;

import java.io.File;
import java.util.List;

/** Message 1 carries the forwarded topic's images, downloaded to files: they join the picked images. */
class ChatAddHandler extends Handler {
    private final ChatAddActivity activity;

    ChatAddHandler(ChatAddActivity activity) {
        this.activity = activity;
    }

    @Override
    @SuppressWarnings("unchecked")
    public void handleMessage(Message msg) {
        if (msg.what != 1) {
            return;
        }
        if (activity.loadingDialog != null) {
            activity.loadingDialog.dismiss();
        }
        for (File file : (List<File>) msg.obj) {
            // Each file is added to imageFiles and its path to imagePaths together, so the same
            // index names one image in both.
            activity.imageFiles.add(file);
            activity.imagePaths.add(file.getPath());
        }
        activity.imageGridView.setVisibility(View.VISIBLE);
        activity.imageAdapter.notifyDataSetChanged();
        activity.updateImageState();
    }
}
