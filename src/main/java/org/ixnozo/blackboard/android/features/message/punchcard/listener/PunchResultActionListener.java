/*
 * Callback for actions on one comment entry: click, long click, comment, and like, each with view,
 * position and wrapped item.
 */
package org.ixnozo.blackboard.android.features.message.punchcard.listener;

import android.view.View;

import org.ixnozo.blackboard.android.features.message.punchcard.model.CommentDataWrapper;

public interface PunchResultActionListener {
    void onClick(View view, int position, CommentDataWrapper item);

    void onLongClick(View view, int position, CommentDataWrapper item);

    void onCommentClick(View view, int position, CommentDataWrapper item);

    void onLikeClick(View view, int position, CommentDataWrapper item);
}
