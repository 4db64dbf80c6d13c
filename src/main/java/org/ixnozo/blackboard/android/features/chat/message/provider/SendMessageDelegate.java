/*
 * Binds a sent message that may hold text, an image grid and a voice clip to its chat row. convert
 * tags each interactive view with the message and sets up the clip only when its Audio has a
 * non-empty id. It then refreshes the play icon through mediaController, sizes the grid by image
 * count, fills the text with bindText and ends with bindStatus. Taps come back through the
 * listener classes into the methods below, which read a message or position from view tags and
 * forward it to mediaController or listener.
 */
package org.ixnozo.blackboard.android.features.chat.message.provider;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseViewHolder;
import com.common.module.skin.SkinResources;
import com.common.module.view.ToastUtils;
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

/**
 * 音频消息
 */
@com.chad.library.adapter.base.annotation.ItemProviderTag(viewType = 208, layout = R.layout.item_send_message)
public class SendMessageDelegate extends BaseMessageProvider {
    /**
     * Pixel width of one grid cell, also given to ImagePreviewAdapter.
     */
    private int imageWidth;
    /**
     * When null, status and resend taps are ignored.
     */
    private ChatAdapter.ChatActionListener listener;
    /**
     * Target of toggleAudio, playAudioAt, updatePlayState and previewImage calls.
     */
    private ChatMessageListener mediaController;

    public SendMessageDelegate(int imageWidth, ChatAdapter.ChatActionListener listener, ChatMessageListener mediaController) {
        this.imageWidth = imageWidth;
        this.listener = listener;
        this.mediaController = mediaController;
    }


    @Override
    public void convert(BaseViewHolder helper, PrivateChatMessage item, int position) {
        super.convert(helper, item, position);

        LinearLayout contentLl = helper.getView(R.id.ll_content);
        TextView tvText = helper.getView(R.id.tv_text);
        GridView gridView = helper.getView(R.id.gv_image);

        // Each view that can start a long-press is passed to PopupMenu.trackTouchPosition.
        PopupMenu.trackTouchPosition(contentLl);
        PopupMenu.trackTouchPosition(tvText);
        PopupMenu.trackTouchPosition(gridView);

        // The R.layout.activity_main resource ID serves as the tag key; the long-press and click
        // callbacks read the message back from it.
        contentLl.setTag(R.layout.activity_main, item);
        tvText.setTag(R.layout.activity_main, item);
        gridView.setTag(R.layout.activity_main, item);


        View ll_audio = helper.getView(R.id.ll_audio);// 语音外面一层控件
        View fl_play = helper.getView(R.id.fl_play); // 语音播放图标
        ImageView ivPlay = helper.getView(R.id.iv_play);
        View view_position = helper.getView(R.id.view_position);

        PopupMenu.trackTouchPosition(ll_audio);
        ll_audio.setTag(R.layout.activity_main, item);

        Audio audio = item.getAudio();
        // Without an Audio id, the duration label and both audio listeners are not set on this
        // bind.
        if (audio != null && !StringHelper.isEmpty(audio.getId())) {
            helper.setText(R.id.tv_duration, VoiceAnimHelper.formatDuration(item.getAudio().getDuration()));
            fl_play.setTag(R.layout.activity_main, item);
            fl_play.setOnClickListener(new AudioPlayListener(this, ivPlay));

            // The position view is tagged with the adapter position as an Integer, not the
            // message; onPositionClick unboxes it for mediaController.playAudioAt.
            view_position.setTag(R.layout.activity_main, position);
            view_position.setOnClickListener(new AudioPositionListener(this, view_position));
        }

        // Called on every bind, audio or not, with the play icon and this message's id.
        mediaController.updatePlayState(ivPlay, item.getId());


        /*gridView配置*/
        List<Image> images = item.getImages();
        int size = images.size();
        // Three columns for three or more images, e.g. 3 × 200 + 2 × 15 = 630px when 5dp is 15px.
        if (size >= 3) {
            int width = imageWidth * 3 + ContentUtils.dpToPx(5.0F) * 2;
            gridView.setLayoutParams(new LinearLayout.LayoutParams(width, LinearLayout.LayoutParams.WRAP_CONTENT));
            gridView.setNumColumns(3);

        } else {
            // Below three, size / 3 is 0, so this is size == 1, which gets one cell-wide column.
            // Two images or none get two columns, e.g. 2 × 200 + 15 = 415px.
            if (size / 3 + size % 3 == 1) {
                gridView.setLayoutParams(new LinearLayout.LayoutParams(imageWidth, LinearLayout.LayoutParams.WRAP_CONTENT));
                gridView.setNumColumns(1);
            } else {
                int width = imageWidth * 2 + ContentUtils.dpToPx(5.0F);
                gridView.setLayoutParams(new LinearLayout.LayoutParams(width, LinearLayout.LayoutParams.WRAP_CONTENT));
                gridView.setNumColumns(2);
            }
        }
        // A fresh adapter on each bind, so a recycled row never shows the previous message's
        // images.
        ImagePreviewAdapter previewAdapter = new ImagePreviewAdapter(mContext, images, imageWidth);
        gridView.setAdapter(previewAdapter);
        gridView.setOnItemClickListener(new SendMessageItemClickListener(this, item));

        tvText.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        bindText(item, tvText);


        // The frame, the text and the audio block each report themselves on long-press, and all
        // three carry the message tag. Returning true consumes the press.
        contentLl.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                notifyItemLongClick(view, listener);
                return true;
            }
        });

        tvText.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                notifyItemLongClick(view, listener);
                return true;
            }
        });

        ll_audio.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                notifyItemLongClick(view, listener);
                return true;
            }
        });

        // A grid long-press reports the grid, which holds the tag, instead of the cell that was
        // pressed.
        gridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, View view, int i, long l) {
                notifyItemLongClick(gridView, listener);
                return true;
            }
        });

        bindStatus(item, helper);
    }

    /**
     * v is the tagged fl_play view, and ivPlay is the icon captured when the listener was built;
     * toggleAudio gets both.
     */
    final void playAudio(ImageView ivPlay, View v) {
        PrivateChatMessage message = (PrivateChatMessage) v.getTag(R.layout.activity_main);
        mediaController.toggleAudio(message, ivPlay);
    }

    /**
     * view is the position view whose Integer tag convert sets just before attaching this
     * listener.
     */
    final void onPositionClick(View view, View v) {
        int position = (Integer) view.getTag(R.layout.activity_main);
        mediaController.playAudioAt(position);
    }

    /**
     * i indexes the grid's adapter; its item, cast to Image, goes to previewImage with the bound
     * message.
     */
    final void onImageItemClick(PrivateChatMessage message, AdapterView adapterView, View view, int i, long l) {
        Image image = (Image) adapterView.getAdapter().getItem(i);
        mediaController.previewImage(message, image);
    }


    /**
     * 绑定状态
     */
    private void bindStatus(PrivateChatMessage message, BaseViewHolder helper) {
        TextView tvStatus = helper.getView(R.id.tv_status);
        tvStatus.setTag(R.layout.activity_main, message);
        // Cleared first since only the FAILED and teacher-unread branches attach a listener;
        // otherwise a recycled label would keep the previous row's handler.
        tvStatus.setOnClickListener(null);

        /** 已阅读状态 */
        if (message.getStatus() == PrivateChatMessage.Status.READ) {
            tvStatus.setTextColor(SkinResources.getProvider().getColor2(R.color.com_button_neighbor_color));
            tvStatus.setText(R.string.slip_received);
            ContentUtils.setLeftIcon(tvStatus, 0);

        }/** 未读状态 */
        else {
            tvStatus.setTextColor(SkinResources.getProvider().getColor2(R.color.com_button_neighbor_color));
            if (message.getStatus() == PrivateChatMessage.Status.SENDING) {
                /** 发送中状态 */
                tvStatus.setText(R.string.sending);
                tvStatus.setTextColor(SkinResources.getProvider().getColor2(R.color.vi_assist_color));
                ContentUtils.setLeftIcon(tvStatus, 0);

            } else if (message.getStatus() == PrivateChatMessage.Status.FAILED) {
                /** 重发状态 */
                tvStatus.setText(R.string.send_failure_two_lines);
                tvStatus.setTextColor(SkinResources.getProvider().getColor2(R.color.func_tip_text_color));
                ContentUtils.setLeftIcon(tvStatus, R.drawable.icon_16px_resend);
                tvStatus.setOnClickListener(new SendMessageResendListener(this));

            } else if (Myself.get().getRole() == User.Role.TEACHER) {
                /** 老师才有的状态0 */
                tvStatus.setTextColor(SkinResources.getProvider().getColor2(R.color.com_button_neighbor_color));
                ContentUtils.setLeftIcon(tvStatus, 0);
                // Teachers see not_read_to_remind without a click action once the status is
                // SERVER_RECEIVED_NOTICED. Other unread statuses get the ring icon and
                // remindClickListener.
                if (message.getStatus() == PrivateChatMessage.Status.SERVER_RECEIVED_NOTICED) {
                    tvStatus.setText(R.string.not_read_to_remind);

                } else {
                    /** 老师才有的状态1 */
                    tvStatus.setText(R.string.unread);
                    ContentUtils.setLeftIcon(tvStatus, R.drawable.icon_16px_ring);
                    tvStatus.setOnClickListener(remindClickListener);
                }

            } else {

                /** 非老师的未读状态 */
                tvStatus.setText(R.string.unread);
                ContentUtils.setLeftIcon(tvStatus, 0);
            }
        }
        // 显示屏蔽提示
        showShieldedTip(tvStatus, message);
    }

    /**
     * Shared by all rows, because onStatusClick gets the message from the clicked view.
     */
    final View.OnClickListener remindClickListener = new SendMessageStatusListener(this);

    /**
     * The status is read again at click time. A SERVER_RECEIVED_NOTICED message shows the
     * thirty_remind toast instead of going to listener.onItemClick.
     */
    final void onStatusClick(View view) {
        if (listener != null) {
            PrivateChatMessage message = (PrivateChatMessage) view.getTag(R.layout.activity_main);
            if (message.getStatus() == PrivateChatMessage.Status.SERVER_RECEIVED_NOTICED) {
                ToastUtils.show(R.string.thirty_remind);
            } else {
                listener.onItemClick(message);
            }
        }
    }

    /**
     * Triggered by the failed label; the tagged message goes to listener.onItemLongClick.
     */
    final void onResendClick(View view) {
        if (listener != null) {
            PrivateChatMessage message = (PrivateChatMessage) view.getTag(R.layout.activity_main);
            listener.onItemLongClick(message);
        }
    }

    /**
     * Reports each long-press the provider receives as handled, doing nothing.
     */
    @Override
    public boolean onLongClickItem(BaseViewHolder baseViewHolder, PrivateChatMessage privateChatMessage, int position) {
        return true;
    }

    /**
     * Binding with payloads changes nothing on the row.
     */
    @Override
    public void convertPayloads(BaseViewHolder helper, PrivateChatMessage item, int position) {

    }
}
