/*
 * Binds the row for a video message the current user sent: convert tags the container, description
 * and cover views with the message, shows the description only when it is non-empty or a valid
 * link exists, loads the cover, and routes long-presses on all three views to notifyItemLongClick
 * before drawing the status line. Small listener classes send taps back to onDescriptionClick,
 * onVideoClick, onContentClick and onRetryClick. Each of these reads the message from the tapped
 * view's tag, so views must be tagged in convert or bindStatus before their listeners fire.
 */
package org.ixnozo.blackboard.android.features.chat.message.provider;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.annotation.ItemProviderTag;
import com.common.module.skin.SkinResources;
import com.common.module.view.ToastHelper;
import com.ixravel.commons.StringUtils;
import com.ixravel.logic.entity.Myself;
import com.ixravel.logic.model.User;
import com.ixravel.logic.model.Video;
import com.ixravel.logic.model.privatechat.PrivateChatMessage;

import org.ixnozo.blackboard.android.R;
import org.ixnozo.blackboard.android.features.chat.adapter.ChatAdapter;
import org.ixnozo.blackboard.android.support.video.compress.VideoPlayer2;
import org.ixnozo.blackboard.android.ui.dialog.menu.PopupMenu;
import org.ixnozo.blackboard.android.ui.widget.CenterScaleImageView;
import org.ixnozo.blackboard.android.utils.ContentUtils;
import org.ixnozo.blackboard.android.utils.ImageLoaderUtils;
import org.ixnozo.blackboard.android.utils.LinkUtils;

/**
 * 自己的视频消息提供者
 *
 */
@ItemProviderTag(viewType = 200, layout = R.layout.item_send_video)
public class SentVideoProvider extends BaseMessageProvider {

    /**
     * May be null; onContentClick and onRetryClick then do nothing, while long-presses pass it to
     * notifyItemLongClick as is.
     */
    private ChatAdapter.ChatActionListener callback;
    /**
     * One instance serves every row, because it reads the message from the tapped view's tag.
     */
    final View.OnClickListener clickListener = new SentVideoContentClickListener(this);

    public SentVideoProvider(ChatAdapter.ChatActionListener callback) {
        this.callback = callback;
    }

    /**
     * In this file it is attached only to a teacher's tappable unread label;
     * SERVER_RECEIVED_NOTICED messages get the thirty_remind toast instead of the callback.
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
        LinearLayout ll = (LinearLayout) helper.getView(R.id.ll_content);
        CenterScaleImageView iv_cover = (CenterScaleImageView) helper.getView(R.id.iv_cover);
        TextView tv_video_desc = helper.getView(R.id.tv_video_desc);

        PopupMenu.trackTouchPosition(ll);
        PopupMenu.trackTouchPosition(tv_video_desc);
        PopupMenu.trackTouchPosition(iv_cover);

        // All three views are re-tagged on every bind so handlers read the current row's message
        // from whichever one was tapped.
        ll.setTag(R.layout.activity_main, msg);
        tv_video_desc.setTag(R.layout.activity_main, msg);
        iv_cover.setTag(R.layout.activity_main, msg);

        // Expects a video message to carry a Video; the result is dereferenced without a check.
        Video video = msg.getVideo();

        // A null description is treated as empty, so the checks below never see null.
        String desc = video.getDesc() == null ? "" : video.getDesc();

        // 描述为空且没有链接时隐藏
        if (TextUtils.isEmpty(desc) && !hasValidLink(msg)) {
            tv_video_desc.setVisibility(View.GONE);
        } else {
            tv_video_desc.setVisibility(View.VISIBLE);
            // A 1500-character description is cut to its first 1000 characters; shorter ones pass
            // unchanged.
            if (desc.length() > 1000) {
                desc = desc.substring(0, 1000);
            }
            tv_video_desc.setText(buildLinkText(msg, tv_video_desc, desc));
            // onDescriptionClick re-reads the full description from the message, not the capped
            // text shown here.
            tv_video_desc.setOnClickListener(new SentVideoDescriptionClickListener(this));
        }

        String coverUrl = video.getCoverUrl();
        ImageLoaderUtils.loadImage(mContext, coverUrl, iv_cover, R.drawable.img_cross_logo);

        // Tapping the cover reaches onVideoClick, which reads the message from the cover's tag set
        // above.
        iv_cover.setOnClickListener(new SentVideoPlayClickListener(this));

        // 绑定长按事件
        ll.setOnLongClickListener(view -> {
            notifyItemLongClick(view, callback);
            // Returning true consumes the long-press, so no click follows it; the same handler is
            // set on all three views.
            return true;
        });
        tv_video_desc.setOnLongClickListener(view -> {
            notifyItemLongClick(view, callback);
            return true;
        });
        iv_cover.setOnLongClickListener(view -> {
            notifyItemLongClick(view, callback);
            return true;
        });
        bindStatus(msg, helper);
    }

    @Override
    public boolean onLongClickItem(BaseViewHolder helper, PrivateChatMessage message, int position) {
        // Reports the adapter-level long-click as handled; the per-view listeners in convert do
        // the work.
        return true;
    }

    /**
     * A payload-only rebind changes nothing here; description, cover and status refresh only
     * through convert.
     */
    @Override
    public void convertPayloads(BaseViewHolder helper, PrivateChatMessage message, int position) {
    }

    /**
     * 点击文本，可能包含链接
     */
    final void onDescriptionClick(View v) {
        // A null or empty description makes the tap a no-op, and links open only when extraction
        // returns a non-null, non-empty list.
        PrivateChatMessage message = (PrivateChatMessage) v.getTag(R.layout.activity_main);
        if (!StringUtils.isEmpty(message.getVideo().getDesc())) {
            LinkUtils.extractLinks(message.getVideo().getDesc(), (links) -> {
                if (links != null && !links.isEmpty()) {
                    LinkUtils.openLinks(mContext, links);
                }
            });
        }
    }

    /**
     * Plays only when the view is tagged and the provider's context is an Activity; the cast then
     * requires that Activity to be a FragmentActivity.
     */
    final void onVideoClick(View view) {
        if (view.getTag(R.layout.activity_main) != null) {
            PrivateChatMessage message = (PrivateChatMessage) view.getTag(R.layout.activity_main);
            if (mContext instanceof Activity) {
                VideoPlayer2.getInstance().play((FragmentActivity) mContext, message.getVideo());
            }
        }
    }

    /**
     * Same rules as the text row: READ shows slip_received, SENDING shows sending, FAILED shows
     * the resend icon and retries on tap, and other statuses show unread, which a teacher sees as
     * not_read_to_remind or as a tappable label with the ring icon.
     */
    private void bindStatus(PrivateChatMessage message, BaseViewHolder helper) {
        TextView ivReScan = helper.getView(R.id.tv_state_desc);
        ivReScan.setTag(R.layout.activity_main, message);
        // Clears any listener left by an earlier bind of this recycled label before a branch may
        // set a new one.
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
                ivReScan.setOnClickListener(new SentVideoRetryClickListener(this));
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
