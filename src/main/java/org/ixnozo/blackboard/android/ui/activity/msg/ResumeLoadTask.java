/*
 * Reads the locally stored messages through MessageService in the background and, on completion,
 * marks MsgInfoActivity as loaded once.
 */
package org.ixnozo.blackboard.android.ui.activity.msg;

import java.util.List;

import org.ixnozo.blackboard.android.service.MessageService;
import org.ixnozo.blackboard.protocol.model.MessageView;

import welvevio.android.asynctask.AsyncJob;
import welvevio.android.injection.Injections;

/** On the first resume the messages kept on the device are shown until the server answers. */
class ResumeLoadTask extends AsyncJob.Adapter<List<MessageView>> {
    private final MsgInfoActivity activity;

    ResumeLoadTask(MsgInfoActivity activity) {
        this.activity = activity;
    }

    @Override
    public List<MessageView> runInBackground() {
        return Injections.getBean(MessageService.class).getLocalMessages();
    }

    @Override
    public void onComplete(List<MessageView> stored) {
        // Set even when the stored list ends up unused.
        activity.loadedOnce = true;
        // Stored messages fill the list only while it is empty; if it already holds, say, 20
        // messages, the stored ones are dropped rather than mixed in.
        if (activity.messages.isEmpty()) {
            activity.messages.addAll(stored);
            activity.adapter.setMessages(activity.messages);
        }
    }
}
