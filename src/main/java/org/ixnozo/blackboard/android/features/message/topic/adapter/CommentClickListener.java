/*
 * Click listener bound to one comment's frame: after reporting the click to EventDispatcher, it
 * forwards the stored CommentItem, the view holder and the clicked view to
 * TopicCommentAdapter.onCommentClick, which notifies the comment listener if one is set.
 */
package org.ixnozo.blackboard.android.features.message.topic.adapter;

import android.view.View;

import com.chad.library.adapter.base.BaseViewHolder;
import com.ixravel.hunter.library.event.EventDispatcher;

import org.ixnozo.blackboard.android.features.message.topic.item2.CommentItem;

final class CommentClickListener implements View.OnClickListener {

    private final TopicCommentAdapter adapter;
    private final CommentItem comment;
    private final BaseViewHolder holder;

    CommentClickListener(TopicCommentAdapter adapter, CommentItem item, BaseViewHolder holder) {
        this.adapter = adapter;
        this.comment = item;
        this.holder = holder;
    }

    @Override public void onClick(View v) {
        EventDispatcher.onViewClick(v);
        adapter.onCommentClick(comment, holder, v);
    }
}
