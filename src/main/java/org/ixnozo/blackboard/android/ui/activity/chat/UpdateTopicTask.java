/*
 * Background job that sends an UpdateTopicRequest through MessageService off the UI thread. On
 * success it marks the edit activity as submitted, sets RESULT_OK for the caller and shows a saved
 * toast. On failure it only shows a failure toast, and the result and submitted flag stay
 * unchanged.
 */
package org.ixnozo.blackboard.android.ui.activity.chat;

import android.widget.Toast;

import org.ixnozo.blackboard.android.service.MessageService;
import org.ixnozo.blackboard.protocol.request.UpdateTopicRequest;

import welvevio.android.asynctask.AsyncJob;
import welvevio.android.injection.Injections;

/** Saves the topic's settings. */
class UpdateTopicTask extends AsyncJob.Adapter<Void> {
    private final ChatEditActivity activity;
    private final UpdateTopicRequest request;

    UpdateTopicTask(ChatEditActivity activity, UpdateTopicRequest request) {
        this.activity = activity;
        this.request = request;
    }

    @Override
    public Void runInBackground() {
        Injections.getBean(MessageService.class).updateTopic(request);
        return null;
    }

    @Override
    public void onComplete(Void result) {
        // submitted and RESULT_OK are set only here, after the request has gone through.
        activity.submitted = true;
        activity.setResult(android.app.Activity.RESULT_OK);
        Toast.makeText(activity, "已保存", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void exceptionCaught(Throwable error) {
        Toast.makeText(activity, "保存失败", Toast.LENGTH_SHORT).show();
    }
}
