/*
 * Binds a topic row that shows text plus an attachment card, the provider for view type 101, which
 * TopicMessageAdapter2 gives to another member's message that has attachments and no video.
 * convert stores the message as a tag on the text view and the card, fills both, and wires their
 * clicks. A later tap on the card reads that tag back in onAttachmentClick and opens the first
 * attachment. Long presses on either view go to the inherited onItemLongClick.
 */
package org.ixnozo.blackboard.android.features.message.topic.item;

import android.view.View;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseViewHolder;
import com.common.module.skin.SkinResources;
import com.ixravel.logic.chathelper.MessagePermissions;
import com.ixravel.logic.facade.ClassroomUserFacade;
import com.ixravel.logic.model.Comment;
import com.ixravel.logic.model.Message;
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
 * 文本 + 附件
 */
@com.chad.library.adapter.base.annotation.ItemProviderTag(viewType = 101, layout = R.layout.item_dis_left_attachment)
public class FileMessageItem extends TextMessageItem {

    /**
     * Message the whole topic belongs to; it is used only in the
     * MessagePermissions.isClassroomAdmin check that decides whether the evaluation icon appears.
     */
    private Message parentMessage;


    public FileMessageItem(BiCallback<TopicMessage, CommentInfo> itemAction, BiCallback<View, TopicMessage> viewCallback, TopicCommentListener callback, BiCallback<Comment, Integer> commentCallback, Message message) {
        super(itemAction, viewCallback, callback, commentCallback);
        this.parentMessage = message;
    }

    @Override
    public void convert(BaseViewHolder holder, TopicMessage message, int position) {
        super.convert(holder, message, position);

        TextView tvContent = (TextView) holder.getView(R.id.tv_msg_content);
        FileLinkView fileLinkView = (FileLinkView) holder.getView(R.id.file_link_view);

        PopupMenu.trackTouchPosition(tvContent);
        PopupMenu.trackTouchPosition(fileLinkView);

        // onAttachmentClick reads this tag, so it must be set on the card before any click can
        // arrive; every item type here uses the same key.
        tvContent.setTag(R.layout.activity_main, message);
        fileLinkView.setTag(R.layout.activity_main, message);

        ContentUtils.setTextWithLinks(mContext, message.getContent(), tvContent);

        // Only the first attachment is shown; resolveViewType picks this type only when the
        // attachment list is non-empty.
        MessageAttachment attachment = (MessageAttachment) message.getAttachments().get(0);

        fileLinkView.setDelegate(CardDelegate.class);
        fileLinkView.setVisibility(View.VISIBLE);

        fileLinkView.setTvLinkColor(R.color.com_title_color);
        fileLinkView.setTvLink(attachment.getName());
        fileLinkView.setImageDrawable(SkinResources.getInstance().getDrawable2(getFileIconRes(attachment.getName())));
        fileLinkView.setBackgroundColor(SkinResources.getInstance().getColor2(R.color.link_bg_color));
        fileLinkView.setOnClickListener(new FileMessageClickListener(this));

        // Returning true marks the long press as consumed, so Android does not also deliver the
        // ordinary click that would open the attachment.
        fileLinkView.setOnLongClickListener(view -> {
            onItemLongClick(view);
            return true;
        });

        tvContent.setOnLongClickListener(view -> {
            onItemLongClick(view);
            return true;
        });
        boolean isLocker = MessagePermissions.isClassroomAdmin(parentMessage);
        // The evaluation icon is made visible only when the user has rank access to this classroom
        // and the parent message also passes the admin check.
        if (ClassroomUserFacade.getInstance().hasRankAccess(message.getClassroomId())) {
            View evaluationView = holder.getView(R.id.iv_evaluation);
            if (isLocker) {
                evaluationView.setVisibility(View.VISIBLE);
            }
        }

    }

    final void onAttachmentClick(View view) {
        Object tag = view.getTag(R.layout.activity_main);
        if (tag != null) {
            TopicMessage message = (TopicMessage) tag;
            openAttachment((MessageAttachment) message.getAttachments().get(0));
        }
    }
}
