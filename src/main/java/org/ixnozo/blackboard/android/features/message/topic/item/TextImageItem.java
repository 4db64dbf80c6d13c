/*
 * Binds a topic message that carries both text and images. The text goes into a linked text view,
 * and the images go into a grid whose width and column count depend on how many images there are.
 * The message is tagged on both views, so a tap on a grid cell, relayed through
 * TextImageItemClickListener to onGridItemClick, can read it back and open the preview at that
 * index. Long presses on either view go to the inherited long-click handling.
 */
package org.ixnozo.blackboard.android.features.message.topic.item;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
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
import org.ixnozo.blackboard.android.ui.dialog.menu.PopupMenu;
import org.ixnozo.blackboard.android.ui.widget.GridView;
import org.ixnozo.blackboard.android.utils.ContentUtils;

@com.chad.library.adapter.base.annotation.ItemProviderTag(viewType = 205, layout = R.layout.item_dis_right_text_image)
public class TextImageItem extends TopicMessageResendBinder {

    /**
     * Width in pixels of one grid column, used both for the grid's total width and by
     * ImagePreviewAdapter for each cell.
     */
    private int columnWidth;

    public TextImageItem(
            int columnWidth,
            BiCallback<TopicMessage, CommentInfo> commentCallback,
            BiCallback<View, TopicMessage> onClickCB,
            BiCallback<View, TopicMessage> onLongClickCB,
            TopicCommentListener listener,
            BiCallback<Comment, Integer> onItemClickCB) {
        super(commentCallback, onClickCB, onLongClickCB, listener, onItemClickCB);
        this.columnWidth = columnWidth;
    }

    @Override
    public void convert(BaseViewHolder helper, TopicMessage item, int position) {
        super.convert(helper, item, position);
        TextView content = helper.getView(R.id.tv_msg_content);
        GridView images = helper.getView(R.id.gv_images);
        PopupMenu.trackTouchPosition(content);
        PopupMenu.trackTouchPosition(images);
        content.setTag(R.layout.activity_main, item);
        images.setTag(R.layout.activity_main, item);
        List<Image> imageList = item.getImages();
        // getImages() must not return null, since size() is called on it without a check.
        int size = imageList.size();
        // Three or more images give three columns with two 5 dp gaps; for example, with
        // columnWidth 200 and a gap of 10 px, the grid is 200 * 3 + 10 * 2 = 620 px wide.
        if (size >= 3) {
            images.setLayoutParams(new LinearLayout.LayoutParams(columnWidth * 3 + ContentUtils.dpToPx(5.0F) * 2, ViewGroup.LayoutParams.WRAP_CONTENT));
            images.setNumColumns(3);
        } else if (size == 1) {
            images.setLayoutParams(new LinearLayout.LayoutParams(columnWidth, ViewGroup.LayoutParams.WRAP_CONTENT));
            images.setNumColumns(1);
        } else {
            // Two images, and also an empty list, fall through to here and get two columns plus
            // one gap.
            images.setLayoutParams(new LinearLayout.LayoutParams(columnWidth * 2 + ContentUtils.dpToPx(5.0F), ViewGroup.LayoutParams.WRAP_CONTENT));
            images.setNumColumns(2);
        }
        ContentUtils.setTextWithLinks(mContext, item.getContent(), content);
        images.setAdapter(new ImagePreviewAdapter(mContext, imageList, columnWidth));
        // A new listener is made on each bind; it holds only this binder, because the message is
        // read from the grid's tag when the tap happens.
        images.setOnItemClickListener(new TextImageItemClickListener(this));

        content.setOnLongClickListener(v -> {
            onItemLongClick(v);
            return true;
        });
        // A long press on any cell is reported against the grid itself, the view that carries the
        // message tag, rather than against the cell.
        images.setOnItemLongClickListener((AdapterView<?> parent, View view, int position1, long id) -> {
            onItemLongClick(images);
            return true;
        });
    }

    /**
     * Receives grid taps from TextImageItemClickListener; parent is the grid, whose tag holds the
     * bound message, and position is the tapped image's index handed to previewImages.
     */
    final void onGridItemClick(AdapterView parent, View view, int position, long id) {
        TopicMessage message = (TopicMessage) parent.getTag(R.layout.activity_main);
        previewImages(message, position);
    }

}
