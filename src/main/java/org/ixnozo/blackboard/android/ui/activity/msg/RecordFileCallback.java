/*
 * Receives the recording made for a new message and uploads its file through FileService as a task
 * run by MsgAddActivity. On success it records the returned audio id and duration on
 * activity.audio and shows the audio row.
 */
package org.ixnozo.blackboard.android.ui.activity.msg;

import android.view.View;
import android.widget.Toast;

import org.ixnozo.blackboard.android.service.FileService;
import org.ixnozo.blackboard.android.ui.model.RecordFile;
import org.ixnozo.blackboard.android.util.Callback;
import org.ixnozo.blackboard.android.util.StringUtils;

import welvevio.android.asynctask.AsyncJob;
import welvevio.android.injection.Injections;

/** A finished recording is uploaded and becomes the message's audio. */
class RecordFileCallback implements Callback<RecordFile> {
    private final MsgAddActivity activity;

    RecordFileCallback(MsgAddActivity activity) {
        this.activity = activity;
    }

    @Override
    public void callback(final RecordFile record) {
        // A missing record or file means nothing was recorded, so no upload starts.
        if (record == null || record.getFile() == null) {
            return;
        }
        // Whole seconds, truncated: 2999 ms gives 2, and a null millis gives 0.
        final int seconds = (int) ((record.getMillis() == null ? 0 : record.getMillis()) / 1000);
        activity.executeTask(new AsyncJob.Adapter<String>() {
            @Override
            public String runInBackground() {
                return Injections.getBean(FileService.class).uploadAudio(record.getFile());
            }

            @Override
            public void onComplete(String audioId) {
                // activity.audio changes only here, on success; a failed upload leaves any earlier
                // id and duration in place.
                activity.audio.setId(audioId);
                activity.audio.setDuration(seconds);
                activity.audioDurationView.setText(StringUtils.formatDuration(seconds));
                activity.audioLayout.setVisibility(View.VISIBLE);
                activity.audioLayout.setOnClickListener(new AudioClickListener(activity));
            }

            @Override
            public void exceptionCaught(Throwable error) {
                Toast.makeText(activity, "录音上传失败", Toast.LENGTH_SHORT).show();
            }
        });
    }
}
