/*
 * Builds a PublishOpinionRequest from the reply dialog, closes the dialog and passes the request
 * to the chat screen's sendOpinion.
 */
package org.ixnozo.blackboard.android.ui.activity.chat;

import org.ixnozo.blackboard.android.ui.view.ReplyDialog;
import org.ixnozo.blackboard.protocol.request.PublishOpinionRequest;

/** Sends the reply typed (or recorded) in the reply dialog. */
class ReplySendListener implements ReplyDialog.OnSendListener {
    private final ChatActivity activity;
    private final int replyType;

    ReplySendListener(ChatActivity activity, int replyType) {
        this.activity = activity;
        this.replyType = replyType;
    }

    @Override
    public void onSend(String content) {
        PublishOpinionRequest request = new PublishOpinionRequest();
        // Text is set only for the typeText reply type. For any other type, the request goes out
        // without content and the typed string is ignored.
        if (replyType == activity.typeText) {
            request.setContent(content);
        }
        activity.replyDialog.dismiss();
        activity.sendOpinion(request);
    }
}
