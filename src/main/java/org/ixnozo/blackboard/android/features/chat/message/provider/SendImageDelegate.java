/*
 * Binds a sent image message to its chat row and routes taps back out. convert sizes the GridView
 * by image count, gives it a fresh ImagePreviewAdapter, wires clicks and long-presses, then calls
 * bindStatus for the delivery label. Interactive views carry the message under the
 * R.layout.activity_main tag key. That lets the listener classes and the shared
 * remindClickListener reach onImageItemClick, onStatusClick or onResendClick and recover the
 * touched message.
 */
package org.ixnozo.blackboard.android.features.chat.message.provider;

import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseViewHolder;
import com.common.module.skin.SkinResources;
import com.common.module.view.ToastUtils;
import com.ixravel.logic.entity.Myself;
import com.ixravel.logic.model.Image;
import com.ixravel.logic.model.User;
import com.ixravel.logic.model.privatechat.PrivateChatMessage;

import java.util.List;

import org.ixnozo.blackboard.android.R;
import org.ixnozo.blackboard.android.callback.ChatMessageListener;
import org.ixnozo.blackboard.android.features.chat.adapter.ChatAdapter;
import org.ixnozo.blackboard.android.support.album.adapter.ImagePreviewAdapter;
import org.ixnozo.blackboard.android.ui.dialog.menu.PopupMenu;
import org.ixnozo.blackboard.android.ui.widget.GridView;
import org.ixnozo.blackboard.android.utils.ContentUtils;

/**
 * Registers this provider for view type 204, inflated from item_send_image.
 */
@com.chad.library.adapter.base.annotation.ItemProviderTag(viewType = 204, layout = R.layout.item_send_image)
public class SendImageDelegate extends BaseMessageProvider {
    /**
     * Pixel width of one grid cell. The grid width is built from it, and ImagePreviewAdapter
     * receives it too.
     */
    private int imageWidth;
    /**
     * Target of status-label taps; when null, onStatusClick and onResendClick do nothing.
     */
    private ChatAdapter.ChatActionListener listener;
    private ChatMessageListener mediaController;

    public SendImageDelegate(int imageWidth, ChatAdapter.ChatActionListener listener, ChatMessageListener mediaController) {
        this.imageWidth = imageWidth;
        this.listener = listener;
        this.mediaController = mediaController;
    }

    @Override
    public void convert(BaseViewHolder helper, PrivateChatMessage item, int position) {
        super.convert(helper, item, position);

        FrameLayout contentLl = helper.getView(R.id.fl_content);
        GridView gridView = helper.getView(R.id.gv_image);

        // The resource ID R.layout.activity_main serves as the tag key here, so callbacks can read
        // the message back from these views alone.
        contentLl.setTag(R.layout.activity_main, item);
        gridView.setTag(R.layout.activity_main, item);
        PopupMenu.trackTouchPosition(contentLl);
        PopupMenu.trackTouchPosition(gridView);

        List<Image> images = item.getImages();
        int size = images.size();
        // Three or more images get three columns, and the width is three cells plus two 5dp
        // spacings. For example, imageWidth 200 with 5dp at 15px gives 630px.
        if (size >= 3) {
            /**计算宽度*/
            int width = imageWidth * 3 + ContentUtils.dpToPx(5.0F) * 2;
            gridView.setLayoutParams(new FrameLayout.LayoutParams(width, FrameLayout.LayoutParams.WRAP_CONTENT));
            gridView.setNumColumns(3);

        } else {
            // Under three images this sum is 1 only for size 1 (0 + 1), which gets one cell-wide
            // column. Size 2 and an empty list take two columns, e.g. 2 × 200 + 15 = 415px.
            if (size / 3 + size % 3 == 1) {
                /**单图模式*/
                gridView.setLayoutParams(new FrameLayout.LayoutParams(imageWidth, FrameLayout.LayoutParams.WRAP_CONTENT));
                gridView.setNumColumns(1);
            } else {
                int width = imageWidth * 2 + ContentUtils.dpToPx(5.0F);
                gridView.setLayoutParams(new FrameLayout.LayoutParams(width, FrameLayout.LayoutParams.WRAP_CONTENT));
                gridView.setNumColumns(2);
            }
        }
        // A new adapter on every bind keeps a recycled row from showing another message's images.
        ImagePreviewAdapter previewAdapter = new ImagePreviewAdapter(mContext, images, imageWidth);
        gridView.setAdapter(previewAdapter);
        gridView.setOnItemClickListener(new SendImageItemClickListener(this, item));
        // A long-press on any cell reports the grid, which holds the message tag, rather than the
        // cell. Returning true consumes the press so no item click follows.
        gridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                notifyItemLongClick(gridView, listener);
                return true;
            }
        });
        contentLl.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                notifyItemLongClick(v, listener);
                return true;
            }
        });

        bindStatus(item, helper);
    }

    /**
     * i indexes the grid's adapter; its item is cast to Image and previewed together with the
     * message captured at bind time.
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
        // Cleared first because only the FAILED and teacher-unread branches attach a listener.
        // Without this, a recycled label would keep the previous row's handler.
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
                tvStatus.setOnClickListener(new SendImageResendListener(this));

            } else if (Myself.get().getRole() == User.Role.TEACHER) {
                /** 老师才有的状态0 */
                tvStatus.setTextColor(SkinResources.getProvider().getColor2(R.color.com_button_neighbor_color));
                ContentUtils.setLeftIcon(tvStatus, 0);
                // For teachers, SERVER_RECEIVED_NOTICED shows not_read_to_remind with no click
                // action. Any other unread status gets the ring icon and the shared remind
                // listener.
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
     * One listener serves every row, since onStatusClick takes the message from the clicked view's
     * tag instead of holding it.
     */
    final View.OnClickListener remindClickListener = new SendImageStatusListener(this);

    /**
     * The status is checked again at click time. A SERVER_RECEIVED_NOTICED message shows the
     * thirty_remind toast; any other goes to listener.onItemClick.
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
     * Reached from the failed label; the tagged message is passed to listener.onItemLongClick.
     */
    final void onResendClick(View view) {
        if (listener != null) {
            PrivateChatMessage message = (PrivateChatMessage) view.getTag(R.layout.activity_main);
            listener.onItemLongClick(message);
        }
    }

    /**
     * Reports every long-press the provider receives as handled without acting; the row's views
     * use their own long-press listeners.
     */
    @Override
    public boolean onLongClickItem(BaseViewHolder baseViewHolder, PrivateChatMessage privateChatMessage, int position) {
        return true;
    }

    /**
     * A bind with payloads leaves the row unchanged.
     */
    @Override
    public void convertPayloads(BaseViewHolder helper, PrivateChatMessage item, int position) {

    }
}
