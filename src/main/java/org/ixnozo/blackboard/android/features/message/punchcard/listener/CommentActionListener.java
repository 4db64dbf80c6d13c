/*
 * Callback for comment actions: a start hook, one added comment, or a loaded list, each keyed by
 * result id.
 */
package org.ixnozo.blackboard.android.features.message.punchcard.listener;

import com.ixravel.logic.model.punch.CommentData;

import java.util.List;

public interface CommentActionListener {
    void onCommentStart();
    void onCommentAdded(String resultId, CommentData comment);
    void onCommentsLoaded(String resultId, List<? extends CommentData> comments);
}
