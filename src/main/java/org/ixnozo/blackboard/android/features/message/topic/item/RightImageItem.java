/*
 * Binds outgoing image-only rows of view type 204 on top of TopicMessageResendBinder. convert
 * sizes a GridView to the image count and fills it with ImagePreviewAdapter. Taps go through
 * RightImageGridItemClickListener to onGridItemClick, which previews from the tapped image. The
 * message reaches that handler on the grid's tag, which convert sets.
 */
package org.ixnozo.blackboard.android.features.message.topic.item;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;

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
import org.ixnozo.blackboard.android.ui.dialog.menu.PopupMenu;
import org.ixnozo.blackboard.android.ui.widget.GridView;
import org.ixnozo.blackboard.android.utils.ContentUtils;

/**
 * 右侧 纯图片消息<br>
 * 依赖：行宽
 */

@com.chad.library.adapter.base.annotation.ItemProviderTag(viewType = 204, layout = R.layout.item_dis_right_image)
public class RightImageItem extends TopicMessageResendBinder {
    /**
     * Pixel width of one grid column; it sets the grid's overall width and the cell size passed to
     * ImagePreviewAdapter.
     */
    private int columnWidth;

    public RightImageItem(int columnWidth, BiCallback<TopicMessage, CommentInfo> callback,
                          BiCallback<View, TopicMessage> frameClickCallback,
                          BiCallback<View, TopicMessage> frameLongClickCallback,
                          TopicCommentListener uPraiseCallback,
                          BiCallback<Comment, Integer> commentClickCallback) {
        super(callback, frameClickCallback, frameLongClickCallback, uPraiseCallback, commentClickCallback);
        this.columnWidth = columnWidth;
    }

    @Override
    public void convert(BaseViewHolder helper, TopicMessage item, int position) {
        super.convert(helper, item, position);

        GridView gvImages = helper.getView(R.id.gv_images);
        PopupMenu.trackTouchPosition(gvImages);
        // Tags the grid with the bound message; onGridItemClick casts this tag back to
        // TopicMessage.
        gvImages.setTag(R.layout.activity_main, item);

        final List<Image> images = item.getImages();
        int imageCount = images.size();
        // With columnWidth 100 px and a 10 px gap from 5 dp: 4 images give 3 columns at 320 px, 1
        // image gives 100 px, and 2 images give 2 columns at 210 px; 0 images also take the
        // two-column branch.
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
        gvImages.setOnItemClickListener(new RightImageGridItemClickListener(this));
        // A long press on a cell passes the whole grid, since the grid carries the message tag.
        gvImages.setOnItemLongClickListener((parent, view, position1, id) -> {
            onItemLongClick(gvImages);
            return true;
        });
    }

    /**
     * Opens the preview for the message tagged on the grid, starting at the tapped position.
     */
    final void onGridItemClick(AdapterView<?> adapterView, View view, int position, long l) {
        TopicMessage item = (TopicMessage) adapterView.getTag(R.layout.activity_main);
        previewImages(item, position);
    }
}
