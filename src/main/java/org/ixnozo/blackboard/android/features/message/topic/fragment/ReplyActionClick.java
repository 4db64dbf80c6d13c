/*
 * View click listener that captures a TopicMessage, a Comment and a boolean at construction. After
 * reporting the click to EventDispatcher, it passes all three plus the view to
 * TopicFragment.onCommentOptionsClick.
 */
package org.ixnozo.blackboard.android.features.message.topic.fragment;

import android.view.View;

import com.ixravel.hunter.library.event.EventDispatcher;
import com.ixravel.logic.model.Comment;
import com.ixravel.logic.model.topic.TopicMessage;

final class ReplyActionClick implements View.OnClickListener {

    private final TopicFragment fragment;
    private final TopicMessage message;
    private final Comment comment;
    /**
     * Passed through unchanged; onCommentOptionsClick decides what it means.
     */
    private final boolean replyFlag;

    ReplyActionClick(TopicFragment fragment, TopicMessage message, Comment comment, boolean replyFlag) {
        this.fragment = fragment;
        this.message = message;
        this.comment = comment;
        this.replyFlag = replyFlag;
    }

    @Override
    public void onClick(View view) {
        EventDispatcher.onViewClick(view);
        fragment.onCommentOptionsClick(message, comment, replyFlag, view);
    }
}
