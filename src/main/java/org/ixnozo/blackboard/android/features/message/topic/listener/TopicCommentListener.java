/*
 * Callbacks through which a comment list hands work to its hosting screen: loading images,
 * reacting to taps on comment images or rows, and passing on a comment action code.
 */
package org.ixnozo.blackboard.android.features.message.topic.listener;

import android.widget.ImageView;

import com.ixravel.logic.model.Comment;
import com.ixravel.logic.model.topic.TopicMessage;

/**
 * 评论列表的监听器
 */

public interface TopicCommentListener {

    void loadImage(ImageView imageView, String url);


    void onCommentImageClick(Comment comment, int position, ImageView imageView);

    void loadTopicImage(TopicMessage topicMessage, ImageView ivImage);

    void onItemClick(int position);

    void onCommentAction(int action, Comment comment);
}
