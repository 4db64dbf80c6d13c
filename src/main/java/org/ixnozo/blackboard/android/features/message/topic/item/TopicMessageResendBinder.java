package org.ixnozo.blackboard.android.features.message.topic.item;

import android.view.View;

import com.chad.library.adapter.base.BaseViewHolder;
import com.ixravel.logic.model.Comment;
import com.ixravel.logic.model.topic.TopicMessage;

import org.ixnozo.blackboard.android.R;
import org.ixnozo.blackboard.android.callback.BiCallback;
import org.ixnozo.blackboard.android.features.message.topic.listener.TopicCommentListener;
import org.ixnozo.blackboard.android.model.CommentInfo;

/**
 * Base of the rows of messages sent by the user: a message that failed to send shows its status in
 * the time text, and tapping that text hands the message to the resend callback.
 */
class TopicMessageResendBinder extends TopicMessageAdapter {
    private final BiCallback<View, TopicMessage> resendCallback;

    TopicMessageResendBinder(BiCallback<TopicMessage, CommentInfo> commentCallback,
                             BiCallback<View, TopicMessage> longClickCallback,
                             BiCallback<View, TopicMessage> resendCallback,
                             TopicCommentListener actionListener,
                             BiCallback<Comment, Integer> replyCallback) {
        super(commentCallback, longClickCallback, actionListener, replyCallback);
        this.resendCallback = resendCallback;
    }

    @Override
    public void convert(BaseViewHolder helper, TopicMessage item, int position) {
        super.convert(helper, item, position);
        View status = helper.getView(R.id.tv_message_time);
        if (item.getStatus() == TopicMessage.Status.FAILED && resendCallback != null) {
            status.setOnClickListener(v -> resendCallback.accept(v, item));
        } else {
            status.setOnClickListener(null);
            status.setClickable(false);
        }
    }
}
