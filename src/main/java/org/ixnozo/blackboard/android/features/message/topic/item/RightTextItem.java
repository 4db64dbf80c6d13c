/*
 * Binds a topic message whose content is plain text into the layout registered for view type 202,
 * on top of the shared binding done by TopicMessageResendBinder. The message is stored as a tag on
 * the text view, and a long press on the text goes to the inherited long-click handling.
 */
package org.ixnozo.blackboard.android.features.message.topic.item;

import android.view.View;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseViewHolder;
import com.ixravel.logic.model.Comment;
import com.ixravel.logic.model.topic.TopicMessage;

import org.ixnozo.blackboard.android.R;
import org.ixnozo.blackboard.android.callback.BiCallback;
import org.ixnozo.blackboard.android.features.message.topic.listener.TopicCommentListener;
import org.ixnozo.blackboard.android.model.CommentInfo;
import org.ixnozo.blackboard.android.ui.dialog.menu.PopupMenu;
import org.ixnozo.blackboard.android.utils.ContentUtils;

@com.chad.library.adapter.base.annotation.ItemProviderTag(viewType = 202, layout = R.layout.item_dis_right_text)
public class RightTextItem extends TopicMessageResendBinder {

    public RightTextItem(
            BiCallback<TopicMessage, CommentInfo> comment,
            BiCallback<View, TopicMessage> onItemClickCB,
            BiCallback<View, TopicMessage> onLongItemClickCB,
            TopicCommentListener listener,
            BiCallback<Comment, Integer> onCommentClick) {
        super(comment, onItemClickCB, onLongItemClickCB, listener, onCommentClick);
    }

    @Override
    public void convert(BaseViewHolder helper, TopicMessage item, int position) {
        // The base binding runs first, so the text-specific setup below is applied after it.
        super.convert(helper, item, position);
        TextView content = helper.getView(R.id.tv_msg_content);
        PopupMenu.trackTouchPosition(content);
        // The message is kept on the view under the R.layout.activity_main key, the same key the
        // click handlers in this package read the message back from.
        content.setTag(R.layout.activity_main, item);
        ContentUtils.setTextWithLinks(mContext, item.getContent(), content);
        // Returning true consumes the long press, so no ordinary click follows it.
        content.setOnLongClickListener(v -> {
            onItemLongClick(v);
            return true;
        });
    }
}
