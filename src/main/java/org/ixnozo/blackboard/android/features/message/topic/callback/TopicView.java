/*
 * Screen callbacks for a topic page: implementers receive the topic, its tags with content, the
 * message list and page index, refreshing, load-more and empty-state flags, load complete or
 * failed signals, and per-message reply, copy, delete and comment-deletion events.
 */
package org.ixnozo.blackboard.android.features.message.topic.callback;

import com.ixravel.logic.http.request.topic.DeleteTopicCommentRequest;
import com.ixravel.logic.model.Topic;
import com.ixravel.logic.model.topic.TopicMessage;

import java.util.List;

public interface TopicView {
    void showTopic(Topic topic);
    void showTags(List<String> tags, String content);
    void showReplyDialog(TopicMessage message);
    void setPageIndex(int pageIndex);
    void deleteComment(DeleteTopicCommentRequest request);
    void onMessageCopied(TopicMessage message);
    void setRefreshing(boolean refreshing);
    void showMessages(List<TopicMessage> messages);
    void onMessageDeleted(TopicMessage message);
    void setLoadingMore(boolean more);
    void setEmptyState(boolean empty);
    void onLoadComplete();
    void onLoadFailed();
}
