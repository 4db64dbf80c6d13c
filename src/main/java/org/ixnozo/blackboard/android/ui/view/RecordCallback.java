package org.ixnozo.blackboard.android.ui.view;

import org.ixnozo.blackboard.android.ui.model.RecordFile;
import org.ixnozo.blackboard.android.util.Callback;

/**
 * A recording is finished: the panel switches to play/delete and passes the file on.
 */
class RecordCallback implements Callback<RecordFile> {

    private final AddRecordBottomView view;

    RecordCallback(AddRecordBottomView view) {
        this.view = view;
    }

    @Override
    public void callback(RecordFile recordFile) {
        view.recordFile = recordFile;
        view.updateState(false, recordFile.getMillis());
        if (view.recordFileCallback != null) {
            view.recordFileCallback.callback(recordFile);
        }
    }
}
