/*
 * Takes a finished recording, closes the bottom panel and uploads the recording as an audio slip
 * in a background job. The slips the service returns are then appended as outgoing.
 */
package org.ixnozo.blackboard.android.ui.activity.slip;

import java.util.List;

import org.ixnozo.blackboard.android.service.SlipService;
import org.ixnozo.blackboard.android.ui.model.RecordFile;
import org.ixnozo.blackboard.android.util.Callback;
import org.ixnozo.blackboard.protocol.model.MessageView;

import welvevio.android.asynctask.AsyncJob;
import welvevio.android.injection.Injections;

/** A finished recording is sent at once as an audio slip. */
class RecordFileCallback implements Callback<RecordFile> {
    private final SlipActivity activity;

    RecordFileCallback(SlipActivity activity) {
        this.activity = activity;
    }

    @Override
    public void callback(final RecordFile record) {
        // A null record, or one without a file, sends nothing and leaves the panel as it is.
        if (record == null || record.getFile() == null) {
            return;
        }
        activity.switchBottomPanel(0);
        activity.executeTask(new AsyncJob.Adapter<List<MessageView>>() {
            @Override
            public List<MessageView> runInBackground() {
                // A missing length counts as 0 ms.
                long millis = record.getMillis() == null ? 0 : record.getMillis();
                // The length is sent in whole seconds, truncated, so 2999 ms becomes 2 and
                // anything under 1000 ms becomes 0.
                return Injections.getBean(SlipService.class).sendAudio(activity.receiverView.getId(), record.getFile(), (int) (millis / 1000));
            }

            @Override
            public void onComplete(List<MessageView> sent) {
                // The slips returned by the service, not the local file, are what appear in the
                // list.
                activity.appendMessages(activity.outgoingMessagesType, sent);
                activity.collectAudioPlayers();
            }
        });
    }
}
