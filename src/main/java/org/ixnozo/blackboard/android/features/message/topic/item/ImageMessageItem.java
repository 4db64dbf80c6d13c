/*
 * Binds a row that shows only a grid of images, view type 104, which TopicMessageAdapter2 gives to
 * another member's message with images but no text, usable audio, video or attachments. convert
 * stores the message as a tag on the grid and sizes the grid from the image count and the cell
 * width. It then attaches an ImagePreviewAdapter. A tap on a cell reads the tag back and previews
 * the message's images from that position.
 */
package org.ixnozo.blackboard.android.features.message.topic.item;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;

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
import org.ixnozo.blackboard.android.ui.dialog.menu.PopupMenu;
import org.ixnozo.blackboard.android.ui.widget.GridView;
import org.ixnozo.blackboard.android.utils.ContentUtils;

/**
 * 图片
 */
@com.chad.library.adapter.base.annotation.ItemProviderTag(viewType = 104, layout = R.layout.item_dis_left_image)
public class ImageMessageItem extends TextMessageItem {

    private Message parentMessage;


    /**
     * Pixel width of one image cell, computed by TopicMessageAdapter2; it sizes the grid below and
     * is also passed to ImagePreviewAdapter.
     */
    private int itemWidth;


    public ImageMessageItem(int itemWidth, BiCallback<TopicMessage, CommentInfo> itemAction, BiCallback<View, TopicMessage> viewCallback, TopicCommentListener callback, BiCallback<Comment, Integer> commentCallback, Message message) {
        super(itemAction, viewCallback, callback, commentCallback);
        this.itemWidth = itemWidth;
        this.parentMessage = message;
    }

    @Override
    public void convert(BaseViewHolder holder, TopicMessage message, int position) {
        super.convert(holder, message, position);

        GridView gvImages = (GridView) holder.getView(R.id.gv_images);

        PopupMenu.trackTouchPosition(gvImages);

        gvImages.setTag(R.layout.activity_main, message);

        List<Image> images = message.getImages();
        int size = images.size();

        // Three or more images get three columns and two 5 dp gaps, e.g. itemWidth 220 and a
        // 15-pixel gap give 220 * 3 + 15 * 2 = 690 pixels. Exactly one image gets a single cell.
        // Two images, and also an empty list, fall to the two-column branch: 220 * 2 + 15 = 455.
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
        gvImages.setOnItemClickListener(new ImageItemClickListener(this));
        // The grid, not the pressed cell, is handed to onItemLongClick, because the grid is the
        // view that carries the message tag; returning true consumes the press.
        gvImages.setOnItemLongClickListener((adapterView, view, i, l) -> {
            onItemLongClick(gvImages);
            return true;
        });

        boolean isLocker = MessagePermissions.isClassroomAdmin(parentMessage);
        if (ClassroomUserFacade.getInstance().hasRankAccess(message.getClassroomId())) {
            View evaluationView = holder.getView(R.id.iv_evaluation);
            if (isLocker) {
                evaluationView.setVisibility(View.VISIBLE);
            }
        }
    }

    final void onImageItemClick(AdapterView adapterView, View view, int position, long l) {
        // adapterView is the grid whose tag convert set to the message; position is the index of
        // the clicked cell as the grid reports it.
        TopicMessage message = (TopicMessage) adapterView.getTag(R.layout.activity_main);
        previewImages(message, position);
    }
}
