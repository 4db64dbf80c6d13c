package org.ixnozo.blackboard.android.ui.activity.chat;

import java.io.File;

import org.ixnozo.blackboard.protocol.request.PublishOpinionRequest;

/** A recording made in the chat's bottom panel is sent as a spoken statement. */
class VoiceRecordCallback extends RecordFileCallBack {
    private final ChatActivity activity;

    VoiceRecordCallback(ChatActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReturnRecordFile(File file, int audioTime) {
        if (file == null) {
            return;
        }
        activity.replyFile = file;
        activity.sendOpinion(new PublishOpinionRequest());
    }
}
