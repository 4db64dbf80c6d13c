/*
 * Binds a topic message that carries images and an audio clip. The images go into a grid sized by
 * their count, and the clip's duration and play icon are shown beside it. A grid tap goes through
 * VoiceImageItemClickListener to onGridItemClick and opens the image preview. A play-area tap goes
 * through VoiceImageClickListener to onVoiceClick, and a background tap goes through
 * VoiceImageActionClickListener to onVoiceItemAction. The grid and the play area are tagged with
 * the message, while the background is tagged with the adapter position.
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

@com.chad.library.adapter.base.annotation.ItemProviderTag(viewType = 207, layout = R.layout.item_dis_right_voice_image)
public class VoiceImageItem extends TopicMessageResendBinder {

    /**
     * Pixel width of one grid column, used for the grid width and passed to ImagePreviewAdapter
     * for each cell.
     */
    private int columnWidth;
    /**
     * The same listener given to the base class; it may be null, and each use checks for it.
     */
    private TopicCommentListener voiceListener;

    VoiceImageItem(int columnWidth,
                   BiCallback<TopicMessage, CommentInfo> comment,
                   BiCallback<View, TopicMessage> onItemClickCB,
                   BiCallback<View, TopicMessage> onLongItemClickCB,
                   TopicCommentListener listener,
                   BiCallback<Comment, Integer> onCommentClick) {
        super(comment, onItemClickCB, onLongItemClickCB, listener, onCommentClick);
        this.columnWidth = columnWidth;
        voiceListener = listener;
    }

    @Override
    public void convert(BaseViewHolder helper, TopicMessage item, int position) {
        super.convert(helper, item, position);
        GridView images = helper.getView(R.id.gv_images);
        PopupMenu.trackTouchPosition(images);
        images.setTag(R.layout.activity_main, item);
        List<Image> imageList = item.getImages();
        // getImages() must not return null, since size() is called without a check.
        int size = imageList.size();
        // Three or more images use three columns and two 5 dp gaps; with columnWidth 150 and a gap
        // of 10 px, the grid is 150 * 3 + 10 * 2 = 470 px wide. One image uses a single column of
        // columnWidth.
        if (size >= 3) {
            images.setLayoutParams(new LinearLayout.LayoutParams(columnWidth * 3 + ContentUtils.dpToPx(5.0F) * 2, ViewGroup.LayoutParams.WRAP_CONTENT));
            images.setNumColumns(3);
        } else if (size == 1) {
            images.setLayoutParams(new LinearLayout.LayoutParams(columnWidth, ViewGroup.LayoutParams.WRAP_CONTENT));
            images.setNumColumns(1);
        } else {
            // Two images, and an empty list too, get two columns and one gap.
            images.setLayoutParams(new LinearLayout.LayoutParams(columnWidth * 2 + ContentUtils.dpToPx(5.0F), ViewGroup.LayoutParams.WRAP_CONTENT));
            images.setNumColumns(2);
        }
        images.setAdapter(new ImagePreviewAdapter(mContext, imageList, columnWidth));
        images.setOnItemClickListener(new VoiceImageItemClickListener(this));
        // A long press on any cell is reported against the grid, the view that carries the message
        // tag, rather than against the cell.
        images.setOnItemLongClickListener((AdapterView<?> parent, View view, int position1, long id) -> {
            onItemLongClick(images);
            return true;
        });

        FrameLayout action = helper.getView(R.id.layout_audio_play_action);
        action.setTag(R.layout.activity_main, item);
        PopupMenu.trackTouchPosition(action);
        action.setOnClickListener(new VoiceImageClickListener(VoiceImageItem.this,helper));
        action.setOnLongClickListener(v -> {
            onItemLongClick(v);
            return true;
        });
        FrameLayout layout = helper.getView(R.id.voice_text_layout_bg);
        layout.setTag(R.layout.activity_main, position);
        layout.setOnClickListener(new VoiceImageActionClickListener(this));

        TextView textView = helper.getView(R.id.action_audio_play_text);
        // getAudio() is read without a check, so any message bound here must carry audio.
        textView.setText(VoiceAnimHelper.formatDuration(item.getAudio().getDuration()));

        if (voiceListener != null) {
            ImageView audioImage = helper.getView(R.id.action_audio_play_image);
            voiceListener.loadImage(audioImage, item.getId());
        }
    }

    /**
     * Parent is the grid, whose tag holds the message; position is the tapped image's index,
     * handed to previewImages.
     */
    final void onGridItemClick(AdapterView parent, View view, int position, long id) {
        TopicMessage message = (TopicMessage) parent.getTag(R.layout.activity_main);
        previewImages(message, position);
    }

    /**
     * Looks up the play icon through the holder captured at bind time and passes it, with the
     * tagged message, to loadTopicImage. An untagged view or a null listener does nothing.
     */
    final void onVoiceClick(BaseViewHolder helper, View view) {
        TopicMessage item = (TopicMessage) view.getTag(R.layout.activity_main);
        if (item != null) {
            if (voiceListener != null) {
                ImageView audioImage = helper.getView(R.id.action_audio_play_image);
                voiceListener.loadTopicImage(item, audioImage);
            }
        }
    }

    final void onVoiceItemAction(View view) {
        int position = getPosition(view);
        // Only a non-negative position from getPosition reaches the listener's onItemClick.
        if (position > -1) {
            if (voiceListener != null) {
                voiceListener.onItemClick(getPosition(view));
            }
        }
    }
}
