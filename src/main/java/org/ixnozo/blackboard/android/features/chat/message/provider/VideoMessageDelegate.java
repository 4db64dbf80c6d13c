/*
 * Renders received video messages for view type 100: a cover image and an optional description.
 * convert tags the container, description and cover with the message, shows or hides the
 * description, loads the cover and attaches handlers. Taps on the cover and description reach
 * playVideo and onDescClick through small listener classes. Both methods read the message back
 * from the tapped view's tag. Long presses on all three views go to notifyItemLongClick.
 */
package org.ixnozo.blackboard.android.features.chat.message.provider;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.chad.library.adapter.base.BaseViewHolder;
import com.ixravel.commons.StringUtils;
import com.ixravel.logic.model.Video;
import com.ixravel.logic.model.privatechat.PrivateChatMessage;

import org.ixnozo.blackboard.android.R;
import org.ixnozo.blackboard.android.support.video.compress.VideoPlayer2;
import org.ixnozo.blackboard.android.ui.dialog.menu.PopupMenu;
import org.ixnozo.blackboard.android.ui.widget.CenterScaleImageView;
import org.ixnozo.blackboard.android.utils.ImageLoaderUtils;
import org.ixnozo.blackboard.android.utils.LinkUtils;

@com.chad.library.adapter.base.annotation.ItemProviderTag(viewType = 100, layout = R.layout.item_receive_video)
public class VideoMessageDelegate extends BaseMessageProvider {
    private org.ixnozo.blackboard.android.features.chat.adapter.ChatAdapter.ChatActionListener listener;

    public VideoMessageDelegate(org.ixnozo.blackboard.android.features.chat.adapter.ChatAdapter.ChatActionListener listener) {
        this.listener = listener;
    }

    @Override
    public void convert(BaseViewHolder holder, PrivateChatMessage msg, int position) {
        super.convert(holder, msg, position);
        LinearLayout layoutContent = holder.getView(R.id.ll_content);
        TextView textView = holder.getView(R.id.tv_video_desc);
        CenterScaleImageView imageView = holder.getView(R.id.iv_cover);

        PopupMenu.trackTouchPosition(layoutContent);
        PopupMenu.trackTouchPosition(textView);
        PopupMenu.trackTouchPosition(imageView);

        layoutContent.setTag(R.layout.activity_main, msg);
        textView.setTag(R.layout.activity_main, msg);
        imageView.setTag(R.layout.activity_main, msg);

        // A non-null video is required. A null description is treated as an empty one.
        Video video = msg.getVideo();
        // handle video desc
        String desc = video.getDesc() == null ? "" : video.getDesc();
        // The description is hidden only when it is empty and the message also has no valid link.
        // Either one alone keeps it visible.
        if (TextUtils.isEmpty(desc) && !hasValidLink(msg)) {
            textView.setVisibility(View.GONE);
        } else {
            textView.setVisibility(View.VISIBLE);
            // The shown text is capped at 1000 characters; for example, a 1500-character
            // description shows only its first 1000. The tag still holds the full message.
            if (desc.length() > 1000) {
                desc = desc.substring(0, 1000);
            }
            textView.setText(buildLinkText(msg, textView, desc));
            // The click listener is attached only in this branch, where the description is
            // visible.
            textView.setOnClickListener(new VideoDescClickListener(this));
        }

        String coverUrl = video.getCoverUrl();
        // handle video cover
        ImageLoaderUtils.loadImage(mContext, coverUrl, imageView, R.drawable.img_cross_logo);
        imageView.setOnClickListener(new VideoCoverClickListener(this));

        layoutContent.setOnLongClickListener(v -> {notifyItemLongClick(v, listener); return true;});
        textView.setOnLongClickListener(v -> {notifyItemLongClick(v, listener); return true;});
        imageView.setOnLongClickListener(v -> {notifyItemLongClick(v, listener); return true;});
    }

    @Override
    public void convertPayloads(BaseViewHolder holder, PrivateChatMessage data, int i) {
    }

    @Override
    public boolean onLongClickItem(BaseViewHolder holder, PrivateChatMessage msg, int position) {
        return true;
    }

    final void onDescClick(View view) {
        // The message comes from the tag set in convert, not from a stored field, so a recycled
        // view yields its current message.
        PrivateChatMessage msg = (PrivateChatMessage) view.getTag(R.layout.activity_main);
        // Links are taken from the full description, not from the 1000-character text shown. An
        // empty description does nothing.
        if (!StringUtils.isEmpty(msg.getVideo().getDesc())) {
            LinkUtils.extractLinks(msg.getVideo().getDesc(), links -> {
                // Links are opened only when the callback gets a non-empty list.
                if (links != null && !links.isEmpty()) {
                    LinkUtils.openLinks(mContext, links);
                }
            });
        }
    }

    final void playVideo(View view) {
        // Does nothing when the view has no message tag. Playback starts only when the context is
        // an Activity, which is then used as a FragmentActivity.
        if (view.getTag(R.layout.activity_main) != null) {
            PrivateChatMessage msg = (PrivateChatMessage) view.getTag(R.layout.activity_main);
            if (mContext instanceof Activity) {
                VideoPlayer2.getInstance().play((FragmentActivity) mContext, msg.getVideo());
            }
        }
    }
}
