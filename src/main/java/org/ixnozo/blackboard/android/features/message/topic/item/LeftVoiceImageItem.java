/*
 * Binds rows of view type 107 that carry a voice clip plus an image grid, on top of the text row
 * binding inherited from TextMessageItem. convert sizes the grid to one, two or three columns and
 * fills it through ImagePreviewAdapter. It also wires the click and long-click handlers, shows the
 * voice length and asks the TopicCommentListener to load a cover. The small listener classes hold
 * only this item, and for frame clicks the row's holder. They call back into onGridItemClick,
 * onFrameClick and onActionClick, and the message or position each one needs travels on view tags
 * stored under R.layout.activity_main, so convert must set those tags before any click.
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

@com.chad.library.adapter.base.annotation.ItemProviderTag(viewType = 107, layout = R.layout.item_dis_left_voice_image)
public class LeftVoiceImageItem extends TextMessageItem {
    /**
     * Width in pixels of one grid column; it sets both the grid's total width and the cell size
     * passed to ImagePreviewAdapter.
     */
    private int columnWidth;
    private TopicCommentListener actionListener;
    /**
     * Message supplied at construction; the admin check in convert uses it rather than the bound
     * row, so the result is the same for every row.
     */
    private Message currentMessage;

    LeftVoiceImageItem(int columnWidth, BiCallback<TopicMessage, CommentInfo> callback,
                       BiCallback<View, TopicMessage> frameClickCallback,
                       TopicCommentListener actionListener,
                       BiCallback<Comment, Integer> commentClickCallback, Message message) {
        super(callback, frameClickCallback, actionListener, commentClickCallback);
        this.columnWidth = columnWidth;
        this.actionListener = actionListener;
        this.currentMessage = message;
    }

    @Override
    public void convert(BaseViewHolder helper, TopicMessage item, int position) {
        super.convert(helper, item, position);

        GridView gvImages = helper.getView(R.id.gv_images);
        PopupMenu.trackTouchPosition(gvImages);
        // The bound message is stored on the grid so onGridItemClick can recover it from the
        // AdapterView it receives.
        gvImages.setTag(R.layout.activity_main, item);

        final List<Image> images = item.getImages();

        int imageCount = images.size();
        // Example with columnWidth 100 px and a 5 dp gap of 10 px: three or more images give 3
        // columns at 320 px, one image gives 1 column at 100 px, and two images give 2 columns at
        // 210 px; an empty list also falls into the two-column branch.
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
        gvImages.setOnItemClickListener(new LeftVoiceImageGridItemClickListener(this));
        // A long press on a cell passes the grid, which carries the message tag, rather than the
        // tapped cell view.
        gvImages.setOnItemLongClickListener((parent, view, position1, id) -> {
            onItemLongClick(gvImages);
            return true;
        });

        FrameLayout flMessage = helper.getView(R.id.fl_message);
        // onFrameClick reads this tag back; if it were missing, a frame click would do nothing.
        flMessage.setTag(R.layout.activity_main, item);
        PopupMenu.trackTouchPosition(flMessage);
        flMessage.setOnClickListener(new LeftVoiceImageFrameClickListener(this, helper));
        flMessage.setOnLongClickListener(v -> {
            onItemLongClick(v);
            return true;
        });

        FrameLayout actionView = helper.getView(R.id.fl_voice_click);
        // Stores the adapter position under the same tag key; onActionClick calls getPosition on
        // this view and only proceeds when the result is above -1.
        actionView.setTag(R.layout.activity_main, position);
        actionView.setOnClickListener(new LeftVoiceImagePlayClickListener(this));

        TextView tvVoiceLen = helper.getView(R.id.tv_voice_length);
        // Expects the message to carry audio, since the result of getAudio() is dereferenced
        // without a check.
        tvVoiceLen.setText(VoiceAnimHelper.formatDuration(item.getAudio().getDuration()));

        // 图片封面
        if (actionListener != null) {
            ImageView ivCover = helper.getView(R.id.iv_voice_cover);
            // The cover is requested by message id; when no listener was supplied, the cover view
            // is left untouched.
            actionListener.loadImage(ivCover, item.getId());
        }

        // 开启评分 且为管理员时 显示评价标记
        final boolean isManager = MessagePermissions.isClassroomAdmin(currentMessage);
        // The marker is only switched to VISIBLE here, when the classroom grants rank access and
        // the constructor's message marks the user as classroom admin; this method does not hide
        // it in any other case.
        if (ClassroomUserFacade.getInstance().hasRankAccess(item.getClassroomId())) {
            View evaluatedView = helper.getView(R.id.iv_evaluation);
            if (isManager) {
                evaluatedView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Opens the image preview for the message tagged on the grid, starting at the tapped cell's
     * position.
     */
    final void onGridItemClick(AdapterView<?> adapterView, View view, int position, long l) {
        TopicMessage item = (TopicMessage) adapterView.getTag(R.layout.activity_main);
        previewImages(item, position);
    }

    /**
     * With no message tag on the clicked frame nothing happens; otherwise the listener loads the
     * topic image into the cover view of the captured holder.
     */
    final void onFrameClick(BaseViewHolder helper, View v) {
        TopicMessage item = (TopicMessage) v.getTag(R.layout.activity_main);
        if (item != null) {
            // 图片封面
            if (actionListener != null) {
                ImageView ivCover = helper.getView(R.id.iv_voice_cover);
                actionListener.loadTopicImage(item, ivCover);
            }
        }
    }

    /**
     * Forwards a play-area click as an item click at the position getPosition returns for the
     * view; results of -1 or below and a missing listener are ignored.
     */
    final void onActionClick(View v) {
        if (getPosition(v) > -1) {
            if (actionListener != null) {
                actionListener.onItemClick(getPosition(v));
            }
        }
    }
}
