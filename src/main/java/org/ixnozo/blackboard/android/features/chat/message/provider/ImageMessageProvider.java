/*
 * Binds chat rows of view type 104 that show only a grid of image thumbnails. convert tags the
 * content frame and the grid with the message, sizes the grid to one, two or three columns from
 * the image count, fills it through ImagePreviewAdapter, and attaches click and long-press
 * handlers. A tap goes through ImageItemClickListener2 back to previewImage, which hands the
 * tapped Image to the ChatMessageListener. A long press goes to notifyItemLongClick with the
 * ChatActionListener.
 */
package org.ixnozo.blackboard.android.features.chat.message.provider;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;

import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.annotation.ItemProviderTag;
import com.ixravel.logic.model.Image;
import com.ixravel.logic.model.privatechat.PrivateChatMessage;

import java.util.List;

import org.ixnozo.blackboard.android.R;
import org.ixnozo.blackboard.android.callback.ChatMessageListener;
import org.ixnozo.blackboard.android.features.chat.adapter.ChatAdapter;
import org.ixnozo.blackboard.android.support.album.adapter.ImagePreviewAdapter;
import org.ixnozo.blackboard.android.ui.dialog.menu.PopupMenu;
import org.ixnozo.blackboard.android.ui.widget.GridView;
import org.ixnozo.blackboard.android.utils.ContentUtils;

@ItemProviderTag(viewType = 104, layout = R.layout.item_receive_image)
public class ImageMessageProvider extends BaseMessageProvider {

    /**
     * Width of one thumbnail cell, used both in the grid width sums and by ImagePreviewAdapter.
     */
    private int itemWidth;
    private ChatMessageListener actionHandler;
    private ChatAdapter.ChatActionListener eventListener;

    public ImageMessageProvider(int itemWidth,
                                ChatAdapter.ChatActionListener eventListener,
                                ChatMessageListener actionHandler) {
        this.itemWidth = itemWidth;
        this.eventListener = eventListener;
        this.actionHandler = actionHandler;
    }

    @Override
    public void convert(BaseViewHolder helper, PrivateChatMessage item, int position) {
        super.convert(helper, item, position);

        FrameLayout contentContainer = (FrameLayout) helper.getView(R.id.fl_content);
        GridView gridPreview = (GridView) helper.getView(R.id.gv_image_preview); //缩略图展示
        PopupMenu.trackTouchPosition(contentContainer);
        PopupMenu.trackTouchPosition(gridPreview);
        // The message is stored under the R.layout.activity_main tag key, the same key the other
        // providers' click handlers read back.
        contentContainer.setTag(R.layout.activity_main, item);
        gridPreview.setTag(R.layout.activity_main, item);

        List<Image> images = item.getImages();
        int imageCount = images.size();
        // Column choice by count: 3 or more images use three columns and 1 image uses one. Both 0
        // and 2 fall to two columns, because 0/3+0%3 is 0 and 0/3+2%3 is 2. With itemWidth 100 and
        // 5dp at 10px, three columns give 100*3+10*2 = 320px, which is the cells plus two gaps.
        if (imageCount >= 3) {
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(itemWidth * 3 + ContentUtils.dpToPx(5.0F) * 2, ViewGroup.LayoutParams.WRAP_CONTENT);
            gridPreview.setLayoutParams(params);
            gridPreview.setNumColumns(3);
        } else {
            if (imageCount / 3 + imageCount % 3 == 1) {
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(itemWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
                gridPreview.setLayoutParams(params);
                gridPreview.setNumColumns(1);
            } else {
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(itemWidth * 2 + ContentUtils.dpToPx(5.0F), ViewGroup.LayoutParams.WRAP_CONTENT);
                gridPreview.setLayoutParams(params);
                gridPreview.setNumColumns(2);
            }
        }
        gridPreview.setAdapter(new ImagePreviewAdapter(mContext, images, itemWidth));
        // Each bind replaces the grid listeners, so a recycled row never keeps the handlers or
        // message of an earlier item.
        gridPreview.setOnItemLongClickListener((parent, view, position1, id) -> {
            notifyItemLongClick(gridPreview, eventListener);
            return true;
        });
        gridPreview.setOnItemClickListener(new ImageItemClickListener2(this, item));
    }

    @Override
    public void convertPayloads(BaseViewHolder helper, PrivateChatMessage item, int position) {

    }

    /**
     * Reads the tapped cell from the grid's own adapter, so position must index into the images
     * list given to ImagePreviewAdapter.
     */
    final void previewImage(PrivateChatMessage item, AdapterView parent, View view, int position, long id) {
        Image image = (Image) parent.getAdapter().getItem(position);
        actionHandler.previewImage(item, image);
    }

    @Override
    public boolean onLongClickItem(BaseViewHolder holder, PrivateChatMessage item, int layoutPosition) {
        return true;
    }

}
