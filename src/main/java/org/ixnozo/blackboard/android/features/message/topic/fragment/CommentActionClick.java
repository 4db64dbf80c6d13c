/*
 * View click listener bound to one Comment. It reports the click to EventDispatcher, then calls
 * TopicFragment.onCommentCopyClick with that comment and the view, so each comment needs its own
 * instance.
 */
package org.ixnozo.blackboard.android.features.message.topic.fragment;

import android.view.View;

import com.ixravel.hunter.library.event.EventDispatcher;
import com.ixravel.logic.model.Comment;

final class CommentActionClick implements View.OnClickListener {

    private final TopicFragment fragment;
    private final Comment comment;

    CommentActionClick(TopicFragment fragment, Comment comment) {
        this.fragment = fragment;
        this.comment = comment;
    }

    @Override
    public void onClick(View view) {
        EventDispatcher.onViewClick(view);
        fragment.onCommentCopyClick(comment, view);
    }
}
