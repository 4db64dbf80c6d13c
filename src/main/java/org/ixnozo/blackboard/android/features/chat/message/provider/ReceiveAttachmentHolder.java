/*
 * Binds a received chat message that carries a file attachment: optional text above a file card
 * showing the first attachment's name, type icon and skinned background. The message is stored as
 * a tag on the content row, the text view and the card, so handlers can recover it from the view
 * alone. Tapping the card goes through ReceiveAttachmentClickListener to onOpenAttachment, and
 * long presses on any of the three views go to the chat action listener.
 */
package org.ixnozo.blackboard.android.features.chat.message.provider;

import android.app.Activity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseViewHolder;
import com.common.module.skin.SkinResources;
import com.ixravel.logic.model.MessageAttachment;
import com.ixravel.logic.model.privatechat.PrivateChatMessage;

import org.ixnozo.blackboard.android.R;
import org.ixnozo.blackboard.android.features.chat.adapter.ChatAdapter;
import org.ixnozo.blackboard.android.support.attachment.FileOpenChooserActivity;
import org.ixnozo.blackboard.android.support.file.info.FileTypes;
import org.ixnozo.blackboard.android.ui.dialog.menu.PopupMenu;
import org.ixnozo.blackboard.android.ui.widget.fileLink.CardDelegate;
import org.ixnozo.blackboard.android.ui.widget.fileLink.FileLinkView;
import org.ixnozo.blackboard.android.utils.StringHelper;

@com.chad.library.adapter.base.annotation.ItemProviderTag(viewType = 101, layout = R.layout.item_receive_attachment)
public class ReceiveAttachmentHolder extends BaseMessageProvider {
    private ChatAdapter.ChatActionListener listener;

    public ReceiveAttachmentHolder(ChatAdapter.ChatActionListener listener) {
        this.listener = listener;
    }

    @Override
    public void convert(BaseViewHolder holder, PrivateChatMessage data, int position) {
        super.convert(holder, data, position);
        //内容
        LinearLayout llContent = holder.getView(R.id.ll_content);
        TextView contentTV = holder.getView(R.id.tv_content);
        FileLinkView fileLinkView = holder.getView(R.id.rl_attachment);
        // Registers all three views that get long-click handlers below.
        PopupMenu.trackTouchPosition(llContent);
        PopupMenu.trackTouchPosition(contentTV);
        PopupMenu.trackTouchPosition(fileLinkView);
        // The tag key R.layout.activity_main is the same key onOpenAttachment reads back.
        llContent.setTag(R.layout.activity_main, data);
        contentTV.setTag(R.layout.activity_main, data);
        fileLinkView.setTag(R.layout.activity_main, data);
        // Text shows when there is content or a valid link; otherwise the text and its click
        // listener are cleared so a recycled view keeps no old text or handler.
        if (StringHelper.isNotEmpty(data.getContent()) || hasValidLink(data)) {
            contentTV.setVisibility(View.VISIBLE);
            //设置文本
            bindText(data, contentTV);
        } else {
            contentTV.setText("");
            contentTV.setVisibility(View.GONE);
            contentTV.setOnClickListener(null);
        }
        // The message must have at least one attachment; only the first is shown and any later
        // ones are ignored.
        MessageAttachment attachment = data.getAttachments().get(0);
        // 添加附件卡片
        fileLinkView.setDelegate(CardDelegate.class);
        fileLinkView.setTvLink(attachment.getName());
        fileLinkView.setImageDrawable(SkinResources.getInstance().getDrawable2(FileTypes.getFileIcon(attachment.getName())));
        fileLinkView.setBackgroundColor(SkinResources.getInstance().getColor2(R.color.link_bg_color));
        // A new listener is made on every bind; it reads the message from the card's tag rather
        // than capturing data.
        fileLinkView.setOnClickListener(new ReceiveAttachmentClickListener(this));

        llContent.setOnLongClickListener(v -> {
            notifyItemLongClick(v, listener);
            // Returning true consumes the long press, so no click follows it.
            return true;
        });
        contentTV.setOnLongClickListener(v -> {
            notifyItemLongClick(v, listener);
            return true;
        });
        fileLinkView.setOnLongClickListener(v -> {
            notifyItemLongClick(v, listener);
            return true;
        });
    }

    /**
     * Reads the message back from the view's tag and does nothing without one. The cast requires
     * mContext to be an Activity.
     */
    final void onOpenAttachment(View view) {
        PrivateChatMessage msg = (PrivateChatMessage) view.getTag(R.layout.activity_main);
        if (msg != null) {
            FileOpenChooserActivity.start((Activity) (mContext), msg.getAttachments().get(0));
        }
    }

    @Override
    public boolean onLongClickItem(BaseViewHolder holder, PrivateChatMessage data, int position) {
        return true;
    }

    @Override
    public void convertPayloads(BaseViewHolder helper, PrivateChatMessage data, int position) {

    }
}
