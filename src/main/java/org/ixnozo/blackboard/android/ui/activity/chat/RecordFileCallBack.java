package org.ixnozo.blackboard.android.ui.activity.chat;

import java.io.File;

import org.ixnozo.blackboard.android.ui.model.RecordFile;
import org.ixnozo.blackboard.android.util.Callback;

/** A finished recording, handed on as its file and its length in seconds. */
public abstract class RecordFileCallBack implements Callback<RecordFile> {
    @Override
    public void callback(RecordFile record) {
        long millis = record == null || record.getMillis() == null ? 0 : record.getMillis();
        onReturnRecordFile(record == null ? null : record.getFile(), (int) (millis / 1000));
    }

    public abstract void onReturnRecordFile(File file, int audioTime);
}
