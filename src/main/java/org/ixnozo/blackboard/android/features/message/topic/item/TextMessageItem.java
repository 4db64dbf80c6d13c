/*
 * Base class for the other-member message providers here: it runs the inherited binding, then
 * recolours the tv_msg_content text from the current skin. FileMessageItem, ImageMessageItem and
 * MixedMessageItem call this convert first and set their own content afterwards, so their changes
 * sit on top of it.
 */
package org.ixnozo.blackboard.android.features.message.topic.item;

import android.view.View;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseViewHolder;
import com.common.module.skin.SkinResources;
import com.ixravel.logic.model.Comment;
import com.ixravel.logic.model.topic.TopicMessage;

import org.ixnozo.blackboard.android.R;
import org.ixnozo.blackboard.android.callback.BiCallback;
import org.ixnozo.blackboard.android.features.message.topic.listener.TopicCommentListener;
import org.ixnozo.blackboard.android.model.CommentInfo;

/**
 * 文本
 */
public class TextMessageItem extends TopicMessageAdapter {

    public TextMessageItem(BiCallback<TopicMessage, CommentInfo> itemAction, BiCallback<View, TopicMessage> viewCallback, TopicCommentListener callback, BiCallback<Comment, Integer> commentCallback) {
        super(itemAction, viewCallback, callback, commentCallback);
    }

    @Override
    public void convert(BaseViewHolder helper, TopicMessage item, int position) {
        super.convert(helper, item, position);

        // The two null checks let this convert run with a null holder, or with a layout that has
        // no tv_msg_content; in either case the colour step is skipped.
        TextView tvContent = null;
        if (helper != null) {
            tvContent = (TextView) helper.getView(R.id.tv_msg_content);
        }

        if (tvContent != null) {
            tvContent.setTextColor(SkinResources.getInstance().getColor2(R.color.calendar_future_text_color));
        }
    }
}
