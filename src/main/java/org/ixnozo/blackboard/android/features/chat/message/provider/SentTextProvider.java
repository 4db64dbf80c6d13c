/*
 * Binds the row for a text message the current user sent: convert tags the text view with the
 * message, renders the text, routes long-presses to notifyItemLongClick and then draws the status
 * line. Taps on the status line come back through small listener classes to onContentClick or
 * onRetryClick. Both read the message from the tapped view's tag and pass it to the
 * ChatActionListener, so each view must be tagged in convert or bindStatus before its listener can
 * fire.
 */
package org.ixnozo.blackboard.android.features.chat.message.provider;

import android.view.View;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.annotation.ItemProviderTag;
import com.common.module.skin.SkinResources;
import com.common.module.view.ToastHelper;
import com.ixravel.logic.entity.Myself;
import com.ixravel.logic.model.User;
import com.ixravel.logic.model.privatechat.PrivateChatMessage;

import org.ixnozo.blackboard.android.R;
import org.ixnozo.blackboard.android.features.chat.adapter.ChatAdapter;
import org.ixnozo.blackboard.android.ui.dialog.menu.PopupMenu;
import org.ixnozo.blackboard.android.utils.ContentUtils;

/**
 * 自己的文本消息提供者
 */
@ItemProviderTag(viewType = 202, layout = R.layout.item_send_text)
public class SentTextProvider extends BaseMessageProvider {

    /**
     * May be null; onContentClick and onRetryClick then do nothing, while long-presses hand it to
     * notifyItemLongClick as is.
     */
    private ChatAdapter.ChatActionListener callback;
    /**
     * One instance serves every row, since it finds the row's message from the tapped view's tag
     * instead of holding it.
     */
    final View.OnClickListener clickListener = new SentTextContentClickListener(this);

    public SentTextProvider(ChatAdapter.ChatActionListener callback) {
        this.callback = callback;
    }

    /**
     * In this file it is attached only to a teacher's tappable unread label; a message already in
     * SERVER_RECEIVED_NOTICED gets the thirty_remind toast instead of reaching the callback.
     */
    final void onContentClick(View view) {
        if (callback != null) {
            PrivateChatMessage message = (PrivateChatMessage) view.getTag(R.layout.activity_main);
            if (message.getStatus() == PrivateChatMessage.Status.SERVER_RECEIVED_NOTICED) {
                ToastHelper.show(R.string.thirty_remind);
            } else {
                callback.onItemClick(message);
            }
        }
    }

    @Override
    public void convert(BaseViewHolder helper, PrivateChatMessage msg, int position) {
        super.convert(helper, msg, position);
        TextView tvText = helper.getView(R.id.tv_text);

        // Re-tagged on every bind, so a recycled text view holds the message of the row it
        // currently shows.
        tvText.setTag(R.layout.activity_main, msg);

        bindText(msg, tvText); // 绑定message文本

        PopupMenu.trackTouchPosition(tvText);

        // 绑定长按事件
        tvText.setOnLongClickListener(view -> {
            notifyItemLongClick(view, callback);
            // Returning true consumes the long-press, so Android does not also deliver a click to
            // the text view.
            return true;
        });

        bindStatus(msg, helper);

    }

    @Override
    public boolean onLongClickItem(BaseViewHolder helper, PrivateChatMessage message, int position) {
        // Reports the adapter-level long-click as handled without acting on it; the text view's
        // own listener does the work.
        return true;
    }

    @Override
    public void convertPayloads(BaseViewHolder helper, PrivateChatMessage message, int position) {

    }

    /**
     * Sets the label's text, color, left icon and tap action from the status and the user's role.
     * Every branch sets the icon, passing 0 where no drawable is used, so a recycled label keeps
     * nothing from another status. Example: a teacher's message in a status other than READ,
     * SENDING, FAILED or SERVER_RECEIVED_NOTICED shows unread with the ring icon and becomes
     * tappable.
     */
    private void bindStatus(PrivateChatMessage message, BaseViewHolder helper) {
        TextView ivReScan = helper.getView(R.id.tv_state_desc);
        ivReScan.setTag(R.layout.activity_main, message);
        // Drops any listener from an earlier bind of this recycled label; only the FAILED branch
        // and the teacher's unread branch attach a new one.
        ivReScan.setOnClickListener(null);
        if (message.getStatus() == PrivateChatMessage.Status.READ) {
            ivReScan.setTextColor(SkinResources.getInstance().getColor(R.color.com_button_neighbor_color));
            ivReScan.setText(R.string.slip_received);
            ContentUtils.setLeftIcon(ivReScan, 0);
        } else {
            ivReScan.setTextColor(SkinResources.getInstance().getColor(R.color.com_button_neighbor_color));
            if (message.getStatus() == PrivateChatMessage.Status.SENDING) {
                ivReScan.setText(R.string.sending);
                ivReScan.setTextColor(SkinResources.getInstance().getColor(R.color.vi_assist_color));
                ContentUtils.setLeftIcon(ivReScan, 0);
            } else if (message.getStatus() == PrivateChatMessage.Status.FAILED) {
                ivReScan.setText(R.string.send_failure_two_lines);
                ivReScan.setTextColor(SkinResources.getInstance().getColor(R.color.func_tip_text_color));
                ContentUtils.setLeftIcon(ivReScan, R.drawable.icon_16px_resend);
                ivReScan.setOnClickListener(new SentTextRetryClickListener(this));
            } else {
                if (Myself.get().getRole() == User.Role.TEACHER) {
                    ivReScan.setTextColor(SkinResources.getInstance().getColor(R.color.com_button_neighbor_color));
                    ContentUtils.setLeftIcon(ivReScan, 0);
                    if (message.getStatus() == PrivateChatMessage.Status.SERVER_RECEIVED_NOTICED) {
                        ivReScan.setText(R.string.not_read_to_remind);
                    } else {
                        ivReScan.setText(R.string.unread);
                        ContentUtils.setLeftIcon(ivReScan, R.drawable.icon_16px_ring);
                        ivReScan.setOnClickListener(clickListener);
                    }
                } else {
                    ivReScan.setText(R.string.unread);
                    ContentUtils.setLeftIcon(ivReScan, 0);
                }
            }
        }
        showShieldedTip(ivReScan, message);
    }

    /**
     * Reached from the FAILED label; hands the tagged message to the callback's onItemLongClick.
     */
    final void onRetryClick(View view) {
        if (callback != null) {
            PrivateChatMessage message = (PrivateChatMessage) view.getTag(R.layout.activity_main);
            callback.onItemLongClick(message);
        }
    }

}
