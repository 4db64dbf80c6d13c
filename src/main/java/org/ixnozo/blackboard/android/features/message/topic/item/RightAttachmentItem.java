/*
 * Binds outgoing attachment rows of view type 201 on top of TopicMessageResendBinder. convert
 * shows the text with links and fills a FileLinkView card with the first attachment's name, icon
 * and skin colours. It also sends long presses on both views to onItemLongClick. A click on the
 * card goes through AttachmentClickListener to onAttachmentClick, which reads the message back
 * from the view's tag and opens the first attachment.
 */
package org.ixnozo.blackboard.android.features.message.topic.item;

import android.view.View;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseViewHolder;
import com.common.module.skin.SkinResources;
import com.ixravel.logic.model.Comment;
import com.ixravel.logic.model.MessageAttachment;
import com.ixravel.logic.model.topic.TopicMessage;

import org.ixnozo.blackboard.android.R;
import org.ixnozo.blackboard.android.callback.BiCallback;
import org.ixnozo.blackboard.android.features.message.topic.listener.TopicCommentListener;
import org.ixnozo.blackboard.android.model.CommentInfo;
import org.ixnozo.blackboard.android.ui.dialog.menu.PopupMenu;
import org.ixnozo.blackboard.android.ui.widget.fileLink.CardDelegate;
import org.ixnozo.blackboard.android.ui.widget.fileLink.FileLinkView;
import org.ixnozo.blackboard.android.utils.ContentUtils;

/**
 * 右侧 附件消息<br>
 * 依赖：无
 */
@com.chad.library.adapter.base.annotation.ItemProviderTag(viewType = 201, layout = R.layout.item_dis_right_attachment)
public class RightAttachmentItem extends TopicMessageResendBinder {

    /**
     * Every callback is passed straight to the superclass; this class keeps no fields of its own.
     */
    public RightAttachmentItem(BiCallback<TopicMessage, CommentInfo> callback,
                               BiCallback<View, TopicMessage> frameClickCallback,
                               BiCallback<View, TopicMessage> frameLongClickCallback,
                               TopicCommentListener uPraiseCallback,
                               BiCallback<Comment, Integer> commentClickCallback) {
        super(callback, frameClickCallback, frameLongClickCallback, uPraiseCallback, commentClickCallback);
    }

    @Override
    public void convert(BaseViewHolder helper, TopicMessage item, int position) {
        super.convert(helper, item, position);

        TextView tvMsgContent = helper.getView(R.id.tv_msg_content);
        FileLinkView flvAttachment = helper.getView(R.id.file_link_view);

        PopupMenu.trackTouchPosition(tvMsgContent);
        PopupMenu.trackTouchPosition(flvAttachment);

        // 文字内容
        tvMsgContent.setTag(R.layout.activity_main, item);
        flvAttachment.setTag(R.layout.activity_main, item);
        ContentUtils.setTextWithLinks(mContext, item.getContent(), tvMsgContent);

        // 附件
        final MessageAttachment attachment = item.getAttachments().get(0);

        // Only the first attachment is shown; the list must hold at least one entry, or get(0)
        // above throws IndexOutOfBoundsException.
        flvAttachment.setDelegate(CardDelegate.class);
        flvAttachment.setVisibility(View.VISIBLE);
        flvAttachment.setTvLinkColor(R.color.com_title_color);
        flvAttachment.setTvLink(attachment.getName());
        // The icon is chosen from the attachment's file name by the inherited getFileIconRes, then
        // resolved through the SkinResources provider.
        int fileIcon = getFileIconRes(attachment.getName());
        flvAttachment.setImageDrawable(SkinResources.getProvider().getDrawable2(fileIcon));
        flvAttachment.setBackgroundColor(SkinResources.getProvider().getColor2(R.color.com_document_out_bg_color));

        // The listener holds no message data; the tag set above supplies it, so a recycled view
        // acts on the row last bound to it.
        flvAttachment.setOnClickListener(new AttachmentClickListener(this));
        flvAttachment.setOnLongClickListener(v -> {
            onItemLongClick(v);
            return true;
        });
        // The text view gets the same long-press handling as the attachment card.
        tvMsgContent.setOnLongClickListener(v -> {
            onItemLongClick(v);
            return true;
        });
    }

    /**
     * Reads the message again from the clicked view's tag and opens its first attachment; with no
     * tag it does nothing.
     */
    final void onAttachmentClick(View v) {
        TopicMessage item = (TopicMessage) v.getTag(R.layout.activity_main);
        if (item != null) {
            final MessageAttachment attachment = item.getAttachments().get(0);
            openAttachment(attachment);
        }
    }
}
