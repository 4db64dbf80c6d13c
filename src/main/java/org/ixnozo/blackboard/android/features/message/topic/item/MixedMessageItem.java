/*
 * Binds view type 108: another member's message that has text, an image grid and a voice clip.
 * convert tags the text, grid and voice views with the message, and tags the play button with the
 * adapter position; click handlers read those tags back. Playback work goes to callback, which
 * TopicMessageAdapter2 sets to itself, so a voice tap ends in its loadTopicImage and a play tap
 * ends in its onItemClick. Each bind also asks callback.loadImage to match the voice icon
 * animation to the player's current state.
 */
package org.ixnozo.blackboard.android.features.message.topic.item;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseViewHolder;
import com.ixravel.logic.chathelper.MessagePermissions;
import com.ixravel.logic.facade.ClassroomUserFacade;
import com.ixravel.logic.model.Comment;
import com.ixravel.logic.model.Image;
import com.ixravel.logic.model.Message;
import com.ixravel.logic.model.topic.TopicMessage;

import java.util.List;

import org.ixnozo.blackboard.android.R;
import org.ixnozo.blackboard.android.callback.BiCallback;
import org.ixnozo.blackboard.android.features.message.topic.listener.TopicCommentListener;
import org.ixnozo.blackboard.android.model.CommentInfo;
import org.ixnozo.blackboard.android.support.album.adapter.ImagePreviewAdapter;
import org.ixnozo.blackboard.android.support.audio.helper.VoiceAnimHelper;
import org.ixnozo.blackboard.android.ui.dialog.menu.PopupMenu;
import org.ixnozo.blackboard.android.ui.widget.GridView;
import org.ixnozo.blackboard.android.utils.ContentUtils;

/**
 * 文本 + 图片 + 语音
 */
@com.chad.library.adapter.base.annotation.ItemProviderTag(viewType = 108, layout = R.layout.item_dis_left_msg)
public class MixedMessageItem extends TextMessageItem {

    private int itemWidth;

    /**
     * May be null; each use below checks it first, and a null callback leaves the voice and play
     * taps and the animation sync without effect.
     */
    private TopicCommentListener callback;

    private Message parentMessage;

    MixedMessageItem(int itemWidth, BiCallback<TopicMessage, CommentInfo> itemAction, BiCallback<View, TopicMessage> viewCallback, TopicCommentListener callback, BiCallback<Comment, Integer> commentCallback, Message message) {
        super(itemAction, viewCallback, callback, commentCallback);
        this.itemWidth = itemWidth;
        this.callback = callback;
        this.parentMessage = message;
    }

    @Override
    public void convert(BaseViewHolder holder, TopicMessage message, int position) {
        super.convert(holder, message, position);

        TextView tvContent = (TextView) holder.getView(R.id.tv_msg_content);
        GridView gvImages = (GridView) holder.getView(R.id.gv_images);

        PopupMenu.trackTouchPosition(tvContent);
        PopupMenu.trackTouchPosition(gvImages);

        tvContent.setTag(R.layout.activity_main, message);
        gvImages.setTag(R.layout.activity_main, message);

        ContentUtils.setTextWithLinks(mContext, message.getContent(), tvContent);

        List<Image> images = message.getImages();
        int size = images.size();

        // Same sizing as ImageMessageItem: three or more images get three columns, exactly one
        // image gets a single cell, and two images, or none, get two columns.
        if (size >= 3) {   // 3*n
            gvImages.setLayoutParams(new LinearLayout.LayoutParams(itemWidth * 3 + ContentUtils.dpToPx(5.0F) * 2, ViewGroup.LayoutParams.WRAP_CONTENT));
            gvImages.setNumColumns(3);
        } else if (size == 1) {
            gvImages.setLayoutParams(new LinearLayout.LayoutParams(itemWidth, ViewGroup.LayoutParams.WRAP_CONTENT));
            gvImages.setNumColumns(1);
        } else {            // 2*n
            gvImages.setLayoutParams(new LinearLayout.LayoutParams(itemWidth * 2 + ContentUtils.dpToPx(5.0F), ViewGroup.LayoutParams.WRAP_CONTENT));
            gvImages.setNumColumns(2);
        }

        gvImages.setAdapter(new ImagePreviewAdapter(mContext, images, itemWidth));
        gvImages.setOnItemClickListener(new MixedImageItemClickListener(this));

        tvContent.setOnLongClickListener(view -> {
            onItemLongClick(view);
            return true;
        });
        gvImages.setOnItemLongClickListener((adapterView, view, i, l) -> {
            onItemLongClick(gvImages);
            return true;
        });

        FrameLayout voiceLayout = (FrameLayout) holder.getView(R.id.rl_voice);
        voiceLayout.setTag(R.layout.activity_main, message);
        PopupMenu.trackTouchPosition(voiceLayout);
        voiceLayout.setOnClickListener(new MixedAudioClickListener(this, holder));

        voiceLayout.setOnLongClickListener(view -> {
            onItemLongClick(view);
            return true;
        });

        FrameLayout btnPlay = (FrameLayout) holder.getView(R.id.btn_play);
        // The play button carries the adapter position rather than the message, because
        // onPlayClick hands a position to callback.onItemClick, which looks the message up in the
        // adapter's data.
        btnPlay.setTag(R.layout.activity_main, position);
        btnPlay.setOnClickListener(new MixedPlayClickListener(this));
        TextView tvAudioTime = (TextView) holder.getView(R.id.tv_audio_time);
        // Audio is present here, because resolveViewType returns 108 only when the audio is
        // non-null and has a non-empty id.
        tvAudioTime.setText(VoiceAnimHelper.formatDuration(message.getAudio().getDuration()));

        // TopicMessageAdapter2 rebinds every row when playback starts or stops, so this call
        // brings the icon of a reused row back in line with the source AudioPlayerManager reports
        // as playing.
        if (callback != null) {
            callback.loadImage((ImageView) holder.getView(R.id.iv_voice), message.getId());
        }

        boolean isLocker = MessagePermissions.isClassroomAdmin(parentMessage);
        if (ClassroomUserFacade.getInstance().hasRankAccess(message.getClassroomId())) {
            View evaluationView = holder.getView(R.id.iv_evaluation);
            if (isLocker) {
                evaluationView.setVisibility(View.VISIBLE);
            }
        }
    }

    final void onImageItemClick(AdapterView adapterView, View view, int position, long l) {
        TopicMessage message = (TopicMessage) adapterView.getTag(R.layout.activity_main);
        previewImages(message, position);
    }

    final void onAudioClick(BaseViewHolder viewHolder, View view) {
        // A null tag means the voice view was never bound, and the tap is ignored. Otherwise the
        // message and this row's iv_voice go to loadTopicImage, which preloads the clip and
        // animates that icon while it plays.
        TopicMessage message = (TopicMessage) view.getTag(R.layout.activity_main);
        if (message == null)
            return;

        if (callback != null) {
            callback.loadTopicImage(message, (ImageView) viewHolder.getView(R.id.iv_voice));
        }
    }

    final void onPlayClick(View view) {
        // A negative position from getPosition is ignored. With TopicMessageAdapter2 as callback,
        // a valid position builds a playlist from the list data and starts playback.
        if (getPosition(view) > -1) {
            if (callback != null) {
                callback.onItemClick(getPosition(view));
            }
        }
    }
}
