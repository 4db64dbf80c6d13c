/*
 * Binds a sent message that combines a voice clip with a grid of images, plus a send-status line.
 * The message is tagged on the content row, grid, audio bar and status view under
 * R.layout.activity_main, so the listener classes can read it back when they call playVoice,
 * onDeleteClick, onStatusClick or onResendClick. The grid's width and column count come from the
 * image count and the fixed cell width given at construction. Playback and image preview go
 * through the shared ChatMessageListener; long presses and status actions go to the chat action
 * listener.
 */
package org.ixnozo.blackboard.android.features.chat.message.provider;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseViewHolder;
import com.common.module.skin.SkinResources;
import com.common.module.view.ToastHelper;
import com.ixravel.logic.entity.Myself;
import com.ixravel.logic.model.Audio;
import com.ixravel.logic.model.Image;
import com.ixravel.logic.model.User;
import com.ixravel.logic.model.privatechat.PrivateChatMessage;

import java.util.List;

import org.ixnozo.blackboard.android.R;
import org.ixnozo.blackboard.android.callback.ChatMessageListener;
import org.ixnozo.blackboard.android.features.chat.adapter.ChatAdapter;
import org.ixnozo.blackboard.android.support.album.adapter.ImagePreviewAdapter;
import org.ixnozo.blackboard.android.support.audio.helper.VoiceAnimHelper;
import org.ixnozo.blackboard.android.ui.dialog.menu.PopupMenu;
import org.ixnozo.blackboard.android.ui.widget.GridView;
import org.ixnozo.blackboard.android.utils.ContentUtils;
import org.ixnozo.blackboard.android.utils.StringHelper;

@com.chad.library.adapter.base.annotation.ItemProviderTag(viewType = 207, layout = R.layout.item_send_voice_image)
public class SendVoiceImageHolder extends BaseMessageProvider {
    /**
     * Width in pixels of one image cell; also passed to ImagePreviewAdapter.
     */
    private int itemWidth;
    private ChatAdapter.ChatActionListener listener;
    private ChatMessageListener audioHelper;

    public SendVoiceImageHolder(int itemWidth, ChatAdapter.ChatActionListener listener, ChatMessageListener audioHelper) {
        this.itemWidth = itemWidth;
        this.listener = listener;
        this.audioHelper = audioHelper;
    }

    @Override
    public void convert(BaseViewHolder holder, PrivateChatMessage data, int position) {
        super.convert(holder, data, position);

        LinearLayout llContent = holder.getView(R.id.ll_content);
        GridView gvImg = holder.getView(R.id.gv_img);
        PopupMenu.trackTouchPosition(llContent);
        PopupMenu.trackTouchPosition(gvImg);
        llContent.setTag(R.layout.activity_main, data);
        gvImg.setTag(R.layout.activity_main, data);

        View vAudio = holder.getView(R.id.v_audio);
        ImageView ivVoiceIcon = holder.getView(R.id.iv_voice_icon);
        View ivDelete = holder.getView(R.id.iv_delete);
        PopupMenu.trackTouchPosition(vAudio);

        Audio audio = data.getAudio();
        // Duration and click handlers are bound only when the audio has a non-empty id. Otherwise
        // the click listeners are cleared and the duration text of a recycled view is left as is.
        if (audio != null && !StringHelper.isEmpty(audio.getId())) {
            holder.setText(R.id.tv_audio_time, VoiceAnimHelper.formatDuration(data.getAudio().getDuration()));
            vAudio.setTag(R.layout.activity_main, data);
            vAudio.setOnClickListener(new SendVoiceImageAudioClickListener(this,ivVoiceIcon));
            // Tagged with the int adapter position that onDeleteClick unboxes.
            ivDelete.setTag(R.layout.activity_main, position);
            ivDelete.setOnClickListener(new SendVoiceImageTimeClickListener(this,ivDelete));
        } else {
            vAudio.setTag(R.layout.activity_main, data);
            vAudio.setOnClickListener(null);
            // The tag is cleared here, whereas SendVoiceHolder keeps the position; nothing reads
            // it while the listener is null.
            ivDelete.setTag(R.layout.activity_main, null);
            ivDelete.setOnClickListener(null);
        }

        // Called on every bind, with or without audio, so a recycled icon is updated for this
        // message id.
        audioHelper.updatePlayState(ivVoiceIcon, data.getId());

        // 图片处理
        ImagePreviewAdapter previewAdapter;
        // The message must return a non-null image list; its size drives the layout below.
        List<Image> attachments = data.getImages();
        int size = attachments.size();
        // Three or more images use three columns of itemWidth plus two 5dp gaps; with itemWidth
        // 200 px and 5dp as 10 px that is 620 px. Below three, size/3 + size%3 equals size, so 1
        // image gives one column, while 0 or 2 images fall through to two columns.
        if (size >= 3) {
            gvImg.setLayoutParams(new LinearLayout.LayoutParams(itemWidth * 3 + ContentUtils.dpToPx(5.0f) * 2, LinearLayout.LayoutParams.WRAP_CONTENT));
            gvImg.setNumColumns(3);
        } else if (size / 3 + size % 3 == 1) {
            gvImg.setLayoutParams(new LinearLayout.LayoutParams(itemWidth, LinearLayout.LayoutParams.WRAP_CONTENT));
            gvImg.setNumColumns(1);
        } else {
            gvImg.setLayoutParams(new LinearLayout.LayoutParams(itemWidth * 2 + ContentUtils.dpToPx(5.0f), LinearLayout.LayoutParams.WRAP_CONTENT));
            gvImg.setNumColumns(2);
        }
        // A new adapter is built on every bind, so no state carries over from a recycled row's
        // images.
        previewAdapter = new ImagePreviewAdapter(mContext, attachments, itemWidth);
        gvImg.setAdapter(previewAdapter);

        llContent.setOnLongClickListener(v -> {
            notifyItemLongClick(v, listener);
            return true;
        });
        // This listener captures data directly instead of reading a tag; onImageItemClick receives
        // the message from it.
        gvImg.setOnItemClickListener(new GridItemClickListener2(this, data));
        gvImg.setOnItemLongClickListener((parent, view, position1, id) -> {
            // The grid itself, which carries the message tag, is passed rather than the cell view.
            notifyItemLongClick(gvImg, listener);
            return true;
        });
        vAudio.setOnLongClickListener(v -> {
            notifyItemLongClick(v, listener);
            return true;
        });

        bindStatus(data, holder);
    }

    /**
     * Reads the message from the audio bar's tag and lets toggleAudio act on it with the icon
     * captured at bind time.
     */
    final void playVoice(ImageView ivVoiceIcon,View view) {
        PrivateChatMessage msg = (PrivateChatMessage) view.getTag(R.layout.activity_main);
        audioHelper.toggleAudio(msg, ivVoiceIcon);
    }

    /**
     * Uses the position tag on ivDelete, set whenever this handler is installed, and passes it to
     * playAudioAt.
     */
    final void onDeleteClick(View ivDelete,View view) {
        int position = (int) ivDelete.getTag(R.layout.activity_main);
        audioHelper.playAudioAt(position);
    }

    /**
     * Looks up the tapped Image in the grid's adapter at pos and asks the helper to preview it
     * within this message.
     */
    final void onImageItemClick(PrivateChatMessage data,AdapterView<?> parent,View view,int pos,long id) {
        // 单张图片的点击
        Image image = (Image) parent.getAdapter().getItem(pos);
        audioHelper.previewImage(data,image);

    }

    /**
     * 底部发送状态
     */
    private void bindStatus(PrivateChatMessage data, BaseViewHolder holder) {
        TextView viewUnreadStatus = holder.getView(R.id.tv_unread_status);
        viewUnreadStatus.setTag(R.layout.activity_main, data);
        // Reset first; only FAILED and a teacher's plain unread state reattach a handler. The
        // branch order matches SendVoiceHolder, but FAILED uses ResendClickListener.
        viewUnreadStatus.setOnClickListener(null);
        // For instance, a message in SENDING gets the sending text in the assist colour, which
        // overrides the default colour set just before, and no icon.
        if (data.getStatus() == PrivateChatMessage.Status.READ) {
            viewUnreadStatus.setTextColor(SkinResources.getInstance().getColor2(R.color.com_button_neighbor_color));
            viewUnreadStatus.setText(R.string.slip_received);
            ContentUtils.setLeftIcon(viewUnreadStatus, 0);
        } else {
            viewUnreadStatus.setTextColor(SkinResources.getInstance().getColor2(R.color.com_button_neighbor_color));
            if (data.getStatus() == PrivateChatMessage.Status.SENDING) {
                viewUnreadStatus.setText(R.string.sending);
                viewUnreadStatus.setTextColor(SkinResources.getInstance().getColor2(R.color.vi_assist_color));
                ContentUtils.setLeftIcon(viewUnreadStatus, 0);
            } else if (data.getStatus() == PrivateChatMessage.Status.FAILED) {
                viewUnreadStatus.setText(R.string.send_failure_two_lines);
                viewUnreadStatus.setTextColor(SkinResources.getInstance().getColor2(R.color.func_tip_text_color));
                ContentUtils.setLeftIcon(viewUnreadStatus, R.drawable.icon_16px_resend);
                viewUnreadStatus.setOnClickListener(new ResendClickListener(this));
            } else if (Myself.get().getRole() == User.Role.TEACHER) {
                viewUnreadStatus.setTextColor(SkinResources.getInstance().getColor2(R.color.com_button_neighbor_color));
                ContentUtils.setLeftIcon(viewUnreadStatus, 0);
                if (data.getStatus() == PrivateChatMessage.Status.SERVER_RECEIVED_NOTICED) {
                    viewUnreadStatus.setText(R.string.not_read_to_remind);
                } else {
                    viewUnreadStatus.setText(R.string.unread);
                    ContentUtils.setLeftIcon(viewUnreadStatus, R.drawable.icon_16px_ring);
                    // Shared statusClickListener instance; it reads the message from this view's
                    // tag.
                    viewUnreadStatus.setOnClickListener(statusClickListener);
                }
            } else {
                viewUnreadStatus.setText(R.string.unread);
                ContentUtils.setLeftIcon(viewUnreadStatus, 0);
            }
        }
        showShieldedTip(viewUnreadStatus, data);
    }
    /**
     * 提醒
     */
    final View.OnClickListener statusClickListener = new SendVoiceImageStatusClickListener(this);

    /**
     * Status is checked again at click time: SERVER_RECEIVED_NOTICED shows a toast, anything else
     * goes to onItemClick, and with no listener nothing happens.
     */
    final void onStatusClick(View view) {
        if (listener != null) {
            PrivateChatMessage friendChatMessage = (PrivateChatMessage) view.getTag(R.layout.activity_main);
            if (friendChatMessage.getStatus() == PrivateChatMessage.Status.SERVER_RECEIVED_NOTICED) {
                ToastHelper.ToastUtils.show(R.string.thirty_remind);
            } else {
                listener.onItemClick(friendChatMessage);
            }
        }
    }

    /**
     * 重新发送
     */
    final void onResendClick(View view) {
        // Routes the resend to onItemLongClick with the tagged message.
        if (listener != null) {
            PrivateChatMessage friendChatMessage = (PrivateChatMessage) view.getTag(R.layout.activity_main);
            listener.onItemLongClick(friendChatMessage);
        }
    }

    @Override
    public boolean onLongClickItem(BaseViewHolder holder, PrivateChatMessage data, int position) {
        return false;
    }

    @Override
    public void convertPayloads(BaseViewHolder helper, PrivateChatMessage data, int position) {

    }

}
