/*
 * Binds outgoing rows of view type 208 that combine text, an image grid and a voice clip, on top
 * of TopicMessageResendBinder. convert tags the text view, the grid and the message frame with the
 * bound message, and tags the play area with its position. It then wires grid taps, frame clicks
 * and play clicks through small listener classes to onGridItemClick, onFrameClick and
 * onActionClick. Long presses on the text, grid and frame all lead to onItemLongClick. When a
 * TopicCommentListener is given, it loads the voice cover and receives play clicks as item clicks.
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
import com.ixravel.logic.model.Comment;
import com.ixravel.logic.model.Image;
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
 * 右侧消息<br>
 * 依赖：行宽
 */
@com.chad.library.adapter.base.annotation.ItemProviderTag(viewType = 208, layout = R.layout.item_dis_right_msg)
public class RightMessageItem extends TopicMessageResendBinder {
    /**
     * Kept besides the copy passed to the superclass for cover loading and play clicks, and
     * checked for null before each use.
     */
    private TopicCommentListener actionListener;
    /**
     * Pixel width of one image column, used for the grid width and the adapter's cell size.
     */
    private int columnWidth;

    RightMessageItem(int columnWidth, BiCallback<TopicMessage, CommentInfo> callback,
                     BiCallback<View, TopicMessage> frameClickCallback,
                     BiCallback<View, TopicMessage> frameLongClickCallback,
                     TopicCommentListener actionListener,
                     BiCallback<Comment, Integer> commentClickCallback) {
        super(callback, frameClickCallback, frameLongClickCallback, actionListener, commentClickCallback);
        this.columnWidth = columnWidth;
        this.actionListener = actionListener;
    }

    @Override
    public void convert(BaseViewHolder helper, TopicMessage item, int position) {
        super.convert(helper, item, position);

        TextView tvMsgContent = helper.getView(R.id.tv_msg_content);
        GridView gvImages = helper.getView(R.id.gv_images);

        PopupMenu.trackTouchPosition(tvMsgContent);
        PopupMenu.trackTouchPosition(gvImages);

        // 文字内容
        tvMsgContent.setTag(R.layout.activity_main, item);
        // Both tags hold the bound message; onGridItemClick reads the grid's tag.
        gvImages.setTag(R.layout.activity_main, item);
        ContentUtils.setTextWithLinks(mContext, item.getContent(), tvMsgContent);

        // 插图
        final List<Image> images = item.getImages();
        int imageCount = images.size();
        // Example with columnWidth 100 px and a 10 px gap: 3 or more images give 320 px in 3
        // columns, 1 image gives 100 px, and 2 images give 210 px in 2 columns; an empty image
        // list also lands in the two-column branch.
        if (imageCount >= 3) {
            gvImages.setLayoutParams(new LinearLayout.LayoutParams(columnWidth * 3 + ContentUtils.dpToPx(5.0F) * 2, ViewGroup.LayoutParams.WRAP_CONTENT));
            gvImages.setNumColumns(3);
        } else if (imageCount == 1) {
            gvImages.setLayoutParams(new LinearLayout.LayoutParams(columnWidth, ViewGroup.LayoutParams.WRAP_CONTENT));
            gvImages.setNumColumns(1);
        } else {
            gvImages.setLayoutParams(new LinearLayout.LayoutParams(columnWidth * 2 + ContentUtils.dpToPx(5.0F), ViewGroup.LayoutParams.WRAP_CONTENT));
            gvImages.setNumColumns(2);
        }
        gvImages.setAdapter(new ImagePreviewAdapter(mContext, images, columnWidth));
        gvImages.setOnItemClickListener(new RightMessageGridItemClickListener(this));
        // Passes the grid, which holds the message tag, instead of the pressed cell.
        gvImages.setOnItemLongClickListener((parent, view, position1, id) -> {
            onItemLongClick(gvImages);
            return true;
        });

        // 长按菜单
        tvMsgContent.setOnLongClickListener(v -> {
            // The text, grid and frame all share onItemLongClick.
            onItemLongClick(v);
            return true;
        });

        // 语音
        FrameLayout flMessage = helper.getView(R.id.fl_message);
        // onFrameClick reads this tag back; without it a frame click would do nothing.
        flMessage.setTag(R.layout.activity_main, item);
        PopupMenu.trackTouchPosition(flMessage);
        flMessage.setOnClickListener(new RightMessageFrameClickListener(this, helper));
        flMessage.setOnLongClickListener(v -> {
            onItemLongClick(v);
            return true;
        });

        FrameLayout actionView = helper.getView(R.id.fl_voice_click);
        // Stores the adapter position; onActionClick proceeds only when getPosition on this view
        // returns more than -1.
        actionView.setTag(R.layout.activity_main, position);
        actionView.setOnClickListener(new RightMessagePlayClickListener(this));

        TextView tvVoiceLen = helper.getView(R.id.tv_voice_length);
        // Expects every row of this type to carry audio, since the result of getAudio() is used
        // without a check.
        tvVoiceLen.setText(VoiceAnimHelper.formatDuration(item.getAudio().getDuration()));

        // The cover is requested by message id only when a listener was supplied.
        if (actionListener != null) {
            ImageView ivCover = helper.getView(R.id.iv_voice_cover);
            actionListener.loadImage(ivCover, item.getId());
        }
    }

    /**
     * Opens the image preview for the message tagged on the grid, at the tapped index.
     */
    final void onGridItemClick(AdapterView<?> adapterView, View view, int position, long l) {
        TopicMessage item = (TopicMessage) adapterView.getTag(R.layout.activity_main);
        previewImages(item, position);
    }

    /**
     * Without a message tag or a listener this does nothing; otherwise the topic image is loaded
     * into the cover view of the captured holder.
     */
    final void onFrameClick(BaseViewHolder helper, View v) {
        TopicMessage item = (TopicMessage) v.getTag(R.layout.activity_main);
        if (item != null) {
            if (actionListener != null) {
                ImageView ivCover = helper.getView(R.id.iv_voice_cover);
                actionListener.loadTopicImage(item, ivCover);
            }
        }
    }

    /**
     * Reports a play-area click as an item click at the tagged position, ignoring results of -1 or
     * below.
     */
    final void onActionClick(View v) {
        if (getPosition(v) > -1) {
            if (actionListener != null) {
                actionListener.onItemClick(getPosition(v));
            }
        }
    }
}
