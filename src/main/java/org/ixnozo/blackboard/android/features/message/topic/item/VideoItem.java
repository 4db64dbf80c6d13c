/*
 * Binds a topic message that carries a video. It shows a description and loads the cover image,
 * and a tap on the cover plays the video through the shared VideoPlayer2 instance. The message is
 * tagged on both the description and the cover, so onVideoClick, reached through
 * VideoClickListener2, can read it back. Long presses on either view use the inherited long-click
 * handling.
 */
package org.ixnozo.blackboard.android.features.message.topic.item;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.chad.library.adapter.base.BaseViewHolder;
import com.ixravel.logic.model.Comment;
import com.ixravel.logic.model.Video;
import com.ixravel.logic.model.topic.TopicMessage;

import org.ixnozo.blackboard.android.R;
import org.ixnozo.blackboard.android.callback.BiCallback;
import org.ixnozo.blackboard.android.features.message.topic.listener.TopicCommentListener;
import org.ixnozo.blackboard.android.model.CommentInfo;
import org.ixnozo.blackboard.android.support.video.compress.VideoPlayer2;
import org.ixnozo.blackboard.android.ui.dialog.menu.PopupMenu;
import org.ixnozo.blackboard.android.ui.widget.CenterScaleImageView;
import org.ixnozo.blackboard.android.utils.ContentUtils;
import org.ixnozo.blackboard.android.utils.ImageLoaderUtils;

@com.chad.library.adapter.base.annotation.ItemProviderTag(viewType = 200, layout = R.layout.item_dis_right_video)
public class VideoItem extends TopicMessageResendBinder {

    public VideoItem(
            BiCallback<TopicMessage, CommentInfo> comment,
            BiCallback<View, TopicMessage> onItemClickCB,
            BiCallback<View, TopicMessage> onLongItemClickCB,
            TopicCommentListener listener,
            BiCallback<Comment, Integer> onCommentClick) {
        super(comment, onItemClickCB, onLongItemClickCB, listener, onCommentClick);
    }

    @Override
    public void convert(BaseViewHolder helper, TopicMessage item, int position) {
        super.convert(helper, item, position);
        TextView desc = helper.getView(R.id.tv_video_desc);
        CenterScaleImageView cover = helper.getView(R.id.iv_cover);
        PopupMenu.trackTouchPosition(desc);
        PopupMenu.trackTouchPosition(cover);
        desc.setTag(R.layout.activity_main, item);
        cover.setTag(R.layout.activity_main, item);
        // getVideo() must not return null, since its description and cover URL are read without a
        // check.
        Video video = item.getVideo();
        String details = video.getDesc();
        // The video's own description is preferred. When it is null or empty, the message text is
        // shown instead, and when that is empty too, the description view is hidden.
        if (TextUtils.isEmpty(details))
            details = item.getContent();
        if (!TextUtils.isEmpty(details)) {
            desc.setVisibility(View.VISIBLE);
            ContentUtils.setTextWithLinks(mContext, details, desc);
        } else {
            desc.setVisibility(View.GONE);
        }
        String coverUrl = video.getCoverUrl();
        ImageLoaderUtils.loadImage(mContext, coverUrl, cover, R.drawable.img_cross_logo);
        // The listener holds only this binder; the message comes from the tapped view's tag.
        cover.setOnClickListener(new VideoClickListener2(this));
        desc.setOnLongClickListener(v -> {
            onItemLongClick(v);
            return true;
        });
        cover.setOnLongClickListener(v -> {
            onItemLongClick(v);
            return true;
        });
    }

    final void onVideoClick(View view) {
        // A cover with no tagged message is ignored.
        if (view.getTag(R.layout.activity_main) != null) {
            TopicMessage item = (TopicMessage) view.getTag(R.layout.activity_main);
            // Playback starts only when the adapter's context is an Activity, and that context is
            // passed to the player as a FragmentActivity.
            if (mContext instanceof Activity) {
                Video video = item.getVideo();
                VideoPlayer2.getInstance().play((FragmentActivity) mContext, video);
            }
        }
    }
}
