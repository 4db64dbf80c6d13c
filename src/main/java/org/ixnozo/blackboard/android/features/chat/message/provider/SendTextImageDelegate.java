/*
 * Binds a sent message combining text and an image grid to its chat row and routes taps back out.
 * convert tags the frame, text and grid with the message, sizes the grid by image count and gives
 * it a fresh ImagePreviewAdapter. It then fills the text through bindText, wires long-presses and
 * calls bindStatus for the delivery label. Grid taps go through MessageItemClickListener, the
 * failed label through ChatAdapterClickListener and a teacher's unread label through the shared
 * remindClickListener.
 */
package org.ixnozo.blackboard.android.features.chat.message.provider;

import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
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
 * 图文消息
 */
@com.chad.library.adapter.base.annotation.ItemProviderTag(viewType = 205, layout = R.layout.item_send_text_image)
public class SendTextImageDelegate extends BaseMessageProvider {
    /**
     * Pixel width of one grid cell; the grid width is derived from it, and ImagePreviewAdapter
     * receives it as well.
     */
    private int imageWidth;
    /**
     * Target of status and resend taps; with null, onStatusClick and onResendClick do nothing.
     */
    private ChatAdapter.ChatActionListener listener;
    private ChatMessageListener mediaController;

    public SendTextImageDelegate(int imageWidth, ChatAdapter.ChatActionListener listener, ChatMessageListener mediaController) {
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


        // Every view that gets a long-press listener below is first passed to
        // PopupMenu.trackTouchPosition.
        PopupMenu.trackTouchPosition(contentLl);
        PopupMenu.trackTouchPosition(tvText);
        PopupMenu.trackTouchPosition(gridView);

        // The resource ID R.layout.activity_main serves as the tag key, letting callbacks recover
        // the message from the view alone.
        contentLl.setTag(R.layout.activity_main, item);
        tvText.setTag(R.layout.activity_main, item);
        gridView.setTag(R.layout.activity_main, item);


        /*gridView配置*/
        List<Image> images = item.getImages();
        int size = images.size();
        // For three or more images, the grid has three columns and is three cells plus two 5dp
        // spacings wide, e.g. 3 × 200 + 2 × 15 = 630px when 5dp is 15px.
        if (size >= 3) {
            int width = imageWidth * 3 + ContentUtils.dpToPx(5.0F) * 2;
            gridView.setLayoutParams(new LinearLayout.LayoutParams(width, LinearLayout.LayoutParams.WRAP_CONTENT));
            gridView.setNumColumns(3);

        } else {
            // With fewer than three images, size / 3 is 0, so this is size == 1, and one image
            // gets a single cell-wide column. Two images or none get two columns, e.g. 2 × 200 +
            // 15 = 415px.
            if (size / 3 + size % 3 == 1) {
                gridView.setLayoutParams(new LinearLayout.LayoutParams(imageWidth, LinearLayout.LayoutParams.WRAP_CONTENT));
                gridView.setNumColumns(1);
            } else {
                int width = imageWidth * 2 + ContentUtils.dpToPx(5.0F);
                gridView.setLayoutParams(new LinearLayout.LayoutParams(width, LinearLayout.LayoutParams.WRAP_CONTENT));
                gridView.setNumColumns(2);
            }
        }
        // Rebuilt on each bind so a recycled row does not keep another message's images.
        ImagePreviewAdapter previewAdapter = new ImagePreviewAdapter(mContext, images, imageWidth);
        gridView.setAdapter(previewAdapter);
        gridView.setOnItemClickListener(new MessageItemClickListener(this, item));

        // Fresh wrap-content params are set on the text view on each bind, before bindText fills
        // it.
        tvText.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        bindText(item, tvText);


        // The frame and the text each report themselves on long-press; returning true consumes the
        // press so no click follows.
        contentLl.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                notifyItemLongClick(view, listener);
                return true;
            }
        });


        // Reports the grid, which carries the message tag, rather than the pressed cell.
        gridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, View view, int i, long l) {
                notifyItemLongClick(gridView, listener);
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


        bindStatus(item, helper);
    }

    /**
     * i indexes the grid's adapter; the item is cast to Image and previewed with the given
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
        // Only the FAILED and teacher-unread branches attach a listener, so clearing it first
        // keeps a recycled label from firing the previous row's handler.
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
                tvStatus.setOnClickListener(new ChatAdapterClickListener(this));

            } else if (Myself.get().getRole() == User.Role.TEACHER) {
                /** 老师才有的状态0 */
                tvStatus.setTextColor(SkinResources.getProvider().getColor2(R.color.com_button_neighbor_color));
                ContentUtils.setLeftIcon(tvStatus, 0);
                // A teacher sees not_read_to_remind and no click action once the status is
                // SERVER_RECEIVED_NOTICED. Other unread statuses show the ring icon and take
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
     * A single instance serves all rows, because onStatusClick reads the message from the clicked
     * view's tag.
     */
    final View.OnClickListener remindClickListener = new SendTextImageStatusListener(this);

    /**
     * Rechecks the status at click time: SERVER_RECEIVED_NOTICED shows the thirty_remind toast,
     * and anything else is passed to listener.onItemClick.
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
     * Takes the message from the view's tag and passes it to listener.onItemLongClick.
     */
    final void onResendClick(View view) {
        if (listener != null) {
            PrivateChatMessage message = (PrivateChatMessage) view.getTag(R.layout.activity_main);
            listener.onItemLongClick(message);
        }
    }

    /**
     * Treats every long-press reaching the provider as handled without acting on it.
     */
    @Override
    public boolean onLongClickItem(BaseViewHolder baseViewHolder, PrivateChatMessage privateChatMessage, int position) {
        return true;
    }

    /**
     * Binding with payloads leaves the row untouched.
     */
    @Override
    public void convertPayloads(BaseViewHolder helper, PrivateChatMessage item, int position) {

    }
}
