/*
 * Binds an outgoing private-chat message that carries a file attachment: an optional text caption,
 * a file card built from the first attachment, and a status label. convert lets
 * BaseMessageProvider bind the avatar, time and shielded notice first. It then stores the message
 * as a view tag under R.layout.activity_main on the content area, caption and card, and
 * updateStatusLabel does the same on the status label. The click listeners read the message back
 * from that tag and call onRemind, onResend or openAttachment. Long presses on the caption,
 * content area and card all go to notifyItemLongClick with the shared ChatActionListener.
 */
package org.ixnozo.blackboard.android.features.chat.message.provider;

import android.app.Activity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseViewHolder;
import com.common.module.skin.SkinResources;
import com.common.module.view.ToastHelper;
import com.ixravel.logic.entity.Myself;
import com.ixravel.logic.model.MessageAttachment;
import com.ixravel.logic.model.User;
import com.ixravel.logic.model.privatechat.PrivateChatMessage;

import org.ixnozo.blackboard.android.R;
import org.ixnozo.blackboard.android.features.chat.adapter.ChatAdapter;
import org.ixnozo.blackboard.android.support.attachment.FileOpenChooserActivity;
import org.ixnozo.blackboard.android.support.file.info.FileTypes;
import org.ixnozo.blackboard.android.ui.dialog.menu.PopupMenu;
import org.ixnozo.blackboard.android.ui.widget.fileLink.CardDelegate;
import org.ixnozo.blackboard.android.ui.widget.fileLink.FileLinkView;
import org.ixnozo.blackboard.android.utils.ContentUtils;
import org.ixnozo.blackboard.android.utils.StringHelper;

/**
 * <pre>
 *     desc   : 发送附件
 * </pre>
 */
@com.chad.library.adapter.base.annotation.ItemProviderTag(viewType = 201, layout = R.layout.item_send_attachment)
public class AttachmentProvider extends BaseMessageProvider {

    /**
     * Receives remind, resend and long-press events. When it is null, onRemind, onResend and
     * notifyItemLongClick do nothing.
     */
    private ChatAdapter.ChatActionListener listener;
    /**
     * One instance serves every bound row because it holds no per-row state; the message comes
     * from the clicked label's tag.
     */
    final View.OnClickListener remindClickListener = new AttachmentRemindClickListener(this);

    public AttachmentProvider(ChatAdapter.ChatActionListener listener) {
        this.listener = listener;
    }

    /**
     * Reached from the status label, which gets remindClickListener only for a teacher viewing a
     * message whose status is not READ, SENDING, FAILED or SERVER_RECEIVED_NOTICED.
     */
    final void onRemind(View v) {
        if (listener != null) {
            PrivateChatMessage item = (PrivateChatMessage) v.getTag(R.layout.activity_main);
            // A message already in SERVER_RECEIVED_NOTICED only produces a toast; it is not passed
            // to the listener.
            if (item.getStatus() == PrivateChatMessage.Status.SERVER_RECEIVED_NOTICED) {
                ToastHelper.ToastUtils.show(R.string.thirty_remind);
            } else {
                listener.onItemClick(item);
            }
        }
    }

    @Override
    public void convert(BaseViewHolder helper, PrivateChatMessage item, int position) {
        super.convert(helper, item, position);
        LinearLayout linearLayout = helper.getView(R.id.ll_content);
        TextView tvContent = helper.getView(R.id.tv_content);
        FileLinkView fileLinkView = helper.getView(R.id.rl_attachment);
        PopupMenu.trackTouchPosition(linearLayout);
        PopupMenu.trackTouchPosition(tvContent);
        PopupMenu.trackTouchPosition(fileLinkView);
        // Listeners receive only the clicked view, so each interactive view carries its row's
        // message under this tag key.
        linearLayout.setTag(R.layout.activity_main, item);
        tvContent.setTag(R.layout.activity_main, item);
        fileLinkView.setTag(R.layout.activity_main, item);
        // An empty caption clears the text and the click listener and hides the view, so a
        // recycled row does not keep the previous message's caption.
        if (StringHelper.isNotEmpty(item.getContent())) {
            tvContent.setVisibility(View.VISIBLE);
            bindText(item, tvContent);
        } else {
            tvContent.setText("");
            tvContent.setVisibility(View.GONE);
            tvContent.setOnClickListener(null);
        }

        // Requires at least one attachment; only the first one is rendered.
        MessageAttachment attachment = (MessageAttachment) item.getAttachments().get(0);
        fileLinkView.setDelegate(CardDelegate.class);
        fileLinkView.setTvLink(attachment.getName());
        // FileTypes picks the icon from the attachment's file name.
        fileLinkView.setImageDrawable(SkinResources.getInstance().getDrawable(FileTypes.getFileIcon(attachment.getName())));
        fileLinkView.setBackgroundColor(SkinResources.getInstance().getColor(R.color.com_document_out_bg_color));
        // openAttachment reads the message from the card's tag, not from this bind's item.
        fileLinkView.setOnClickListener(new AttachmentOpenClickListener(this));
        tvContent.setOnLongClickListener(v -> {
            notifyItemLongClick(v, listener);
            return true;
        });
        linearLayout.setOnLongClickListener(v -> {
            notifyItemLongClick(v, listener);
            return true;
        });

        fileLinkView.setOnLongClickListener(v -> {
            notifyItemLongClick(v, listener);
            return true;
        });
        updateStatusLabel(item, helper);
    }

    /**
     * Opens the chooser for the first attachment of the message tagged on the clicked view; a view
     * without a tag is ignored. mContext must be an Activity for the cast to succeed.
     */
    final void openAttachment(View v) {
        PrivateChatMessage item = (PrivateChatMessage) v.getTag(R.layout.activity_main);
        if (item != null) {
            FileOpenChooserActivity.start((Activity) mContext, (MessageAttachment) item.getAttachments().get(0));
        }
    }

    /**
     * Sets the label's text, colour, left icon and click behaviour from the message status. For
     * example, a teacher's message that is neither READ, SENDING, FAILED nor
     * SERVER_RECEIVED_NOTICED shows the unread text with a ring icon and becomes clickable to
     * remind.
     */
    private void updateStatusLabel(PrivateChatMessage item, BaseViewHolder helper) {
        TextView statusLabel = (TextView) helper.getView(R.id.tv_status);
        statusLabel.setTag(R.layout.activity_main, item);
        // Cleared first so that only the FAILED and teacher-unread branches leave a click listener
        // on a recycled label.
        statusLabel.setOnClickListener(null);
        if (item.getStatus() == PrivateChatMessage.Status.READ) {
            statusLabel.setTextColor(SkinResources.getInstance().getColor(R.color.com_button_neighbor_color));
            statusLabel.setText(R.string.slip_received);
            ContentUtils.setLeftIcon(statusLabel, 0);
        } else {
            statusLabel.setTextColor(SkinResources.getInstance().getColor(R.color.com_button_neighbor_color));
            if (item.getStatus() == PrivateChatMessage.Status.SENDING) {
                statusLabel.setText(R.string.sending);
                statusLabel.setTextColor(SkinResources.getInstance().getColor(R.color.vi_assist_color));
                ContentUtils.setLeftIcon(statusLabel, 0);
            } else if (item.getStatus() == PrivateChatMessage.Status.FAILED) {
                statusLabel.setText(R.string.send_failure_two_lines);
                statusLabel.setTextColor(SkinResources.getInstance().getColor(R.color.func_tip_text_color));
                ContentUtils.setLeftIcon(statusLabel, R.drawable.icon_16px_resend);
                statusLabel.setOnClickListener(new AttachmentResendClickListener(this));
            } else if (Myself.get().getRole() == User.Role.TEACHER) {
                statusLabel.setTextColor(SkinResources.getInstance().getColor(R.color.com_button_neighbor_color));
                ContentUtils.setLeftIcon(statusLabel, 0);
                // In SERVER_RECEIVED_NOTICED the label gets different text and no click listener,
                // so no second remind is offered.
                if (item.getStatus() == PrivateChatMessage.Status.SERVER_RECEIVED_NOTICED) {
                    statusLabel.setText(R.string.not_read_to_remind);
                } else {
                    statusLabel.setText(R.string.unread);
                    ContentUtils.setLeftIcon(statusLabel, R.drawable.icon_16px_ring);
                    statusLabel.setOnClickListener(remindClickListener);
                }
            } else {
                statusLabel.setText(R.string.unread);
                ContentUtils.setLeftIcon(statusLabel, 0);
            }
        }
        // Runs last, so SHIELD_PRIVATE_CHAT overrides whatever was set above with empty text and a
        // warning icon.
        showShieldedTip(statusLabel, item);
    }

    /**
     * Reached from the status label of a FAILED message; it forwards the tagged message to the
     * listener's onItemLongClick.
     */
    final void onResend(View v) {
        if (listener != null) {
            listener.onItemLongClick((PrivateChatMessage) v.getTag(R.layout.activity_main));
        }
    }

    @Override
    public void onClick(BaseViewHolder helper, PrivateChatMessage item, int position) {
    }

    /**
     * Returns true, where the base class returns false.
     */
    @Override
    public boolean onLongClick(BaseViewHolder holder, PrivateChatMessage item, int position) {
        return true;
    }

}
