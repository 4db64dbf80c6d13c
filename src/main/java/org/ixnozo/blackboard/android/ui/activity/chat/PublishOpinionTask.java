/*
 * Sends a statement in the chat screen's topic through MessageService.publishOpinion on a
 * background job. The constructor captures the reply target id, the picked image files and the
 * reply file, so changes made after the task is built do not change what is sent. On success the
 * input, the picked files and the reply state are cleared and the returned statements are merged
 * in. On failure all of these stay as they were and a toast is shown.
 */
package org.ixnozo.blackboard.android.ui.activity.chat;

import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.ixnozo.blackboard.android.service.MessageService;
import org.ixnozo.blackboard.protocol.model.MessageView;
import org.ixnozo.blackboard.protocol.request.PublishOpinionRequest;

import welvevio.android.asynctask.AsyncJob;
import welvevio.android.injection.Injections;

/**
 * Publishes a statement (or a reply to replyMessage) in the topic, with the picked images and the
 * recorded audio; the sent statements join the list and the input empties.
 */
class PublishOpinionTask extends AsyncJob.Adapter<List<MessageView>> {
    private final ChatActivity activity;
    private final PublishOpinionRequest request;
    private final String replyTo;
    private final List<File> images;
    private final File audio;

    PublishOpinionTask(ChatActivity activity, PublishOpinionRequest request) {
        this.activity = activity;
        this.request = request;
        // replyTo is null when no statement is being replied to.
        this.replyTo = activity.replyMessage == null ? null : activity.replyMessage.getId();
        // Copied so that changes to getPicFiles while the job runs do not change the upload.
        this.images = new ArrayList<File>(activity.getPicFiles());
        this.audio = activity.replyFile;
    }

    @Override
    public List<MessageView> runInBackground() {
        // activity.topic is read when the job runs, not when the task is built.
        return Injections.getBean(MessageService.class).publishOpinion(activity.topic.getId(), replyTo, request, images, audio);
    }

    @Override
    public void onComplete(List<MessageView> sent) {
        activity.inputEditText.setText("");
        activity.getPicFiles().clear();
        activity.replyMessage = null;
        activity.replyFile = null;
        // The sent statements are merged with msgTypeOutgoing as the first argument.
        activity.mergeMessages(activity.msgTypeOutgoing, sent);
        activity.refreshAudioPlayers();
    }

    @Override
    public void exceptionCaught(Throwable error) {
        Toast.makeText(activity, "发送失败", Toast.LENGTH_SHORT).show();
    }
}
