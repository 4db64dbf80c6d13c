/*
 * Discards the current recording on click and resets the recording view's shared state. It then
 * tells the owner through the callback that no recording is left.
 */
package org.ixnozo.blackboard.android.ui.view;

import android.view.View;

/**
 * Throws the recording away and shows the record button again.
 */
class DeleteClickListener implements View.OnClickListener {

    private final AddRecordBottomView view;

    DeleteClickListener(AddRecordBottomView view) {
        this.view = view;
    }

    @Override
    public void onClick(View v) {
        // The recorder is stopped first so the file is no longer in use when it is deleted.
        view.recordManager.stop();
        if (view.recordFile != null && view.recordFile.getFile() != null) {
            view.recordFile.getFile().delete();
        }
        view.recordFile = null;
        view.isPlaying = false;
        // The recording view returns to its initial state with a length of 0.
        view.updateState(true, 0);
        if (view.recordFileCallback != null) {
            // A null argument tells the owner that no recording file remains.
            view.recordFileCallback.callback(null);
        }
    }
}
