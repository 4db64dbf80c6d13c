/*
 * Renders a received chat message that carries text plus a grid of images. convert first lets the
 * base provider bind, then tags the container, text and grid with the message and binds the text.
 * It then sizes the grid from the image count and attaches long-click and item-click handlers. A
 * long press on any of the three views goes to notifyItemLongClick with the action listener. A tap
 * on a grid cell goes through ImageItemClickListener back to onImageItemClick, which hands the
 * message and the tapped image to the image handler.
 */
package org.ixnozo.blackboard.android.features.chat.message.provider;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseViewHolder;
import com.ixravel.logic.model.Image;
import com.ixravel.logic.model.privatechat.PrivateChatMessage;

import java.util.List;

import org.ixnozo.blackboard.android.R;
import org.ixnozo.blackboard.android.callback.ChatMessageListener;
import org.ixnozo.blackboard.android.support.album.adapter.ImagePreviewAdapter;
import org.ixnozo.blackboard.android.ui.dialog.menu.PopupMenu;
import org.ixnozo.blackboard.android.ui.widget.GridView;
import org.ixnozo.blackboard.android.utils.ContentUtils;

/**
 * Registered for view type 105 with the receive text-image layout. Every id read in convert must
 * exist in that layout.
 */
@com.chad.library.adapter.base.annotation.ItemProviderTag(viewType = 105, layout = R.layout.item_receive_text_image)
public class ImageMessageDelegate extends BaseMessageProvider {
    private org.ixnozo.blackboard.android.features.chat.adapter.ChatAdapter.ChatActionListener listener;
    private ChatMessageListener imageHandler;
    private int itemWidth;

    public ImageMessageDelegate(int imageWidth,
                                org.ixnozo.blackboard.android.features.chat.adapter.ChatAdapter.ChatActionListener listener,
                                ChatMessageListener imageHandler) {
        this.itemWidth = imageWidth;
        this.listener = listener;
        this.imageHandler = imageHandler;
    }

    @Override
    public void convert(BaseViewHolder holder, PrivateChatMessage msg, int position) {
        super.convert(holder, msg, position);
        LinearLayout layoutContent = holder.getView(R.id.ll_content);
        TextView textView = holder.getView(R.id.tv_content);
        GridView gridView = holder.getView(R.id.grid_view);

        PopupMenu.trackTouchPosition(layoutContent);
        PopupMenu.trackTouchPosition(textView);
        PopupMenu.trackTouchPosition(gridView);

        // Each view stores the message under the R.layout.activity_main tag key, so later handlers
        // that get only a view can reach the message.
        layoutContent.setTag(R.layout.activity_main, msg);
        textView.setTag(R.layout.activity_main, msg);
        gridView.setTag(R.layout.activity_main, msg);

        bindText(msg, textView);

        // image
        List<Image> images = msg.getImages();
        int total = images.size();
        // Three or more images use three columns. The width is three cells plus two 5dp gaps; for
        // example, itemWidth 100 with dpToPx(5f) returning 10 gives 320. Further rows wrap, since
        // the height is WRAP_CONTENT.
        if (total >= 3) {
            gridView.setLayoutParams(new LinearLayout.LayoutParams(itemWidth * 3 + ContentUtils.dpToPx(5f) * 2, ViewGroup.LayoutParams.WRAP_CONTENT));
            gridView.setNumColumns(3);
        } else if (total / 3 + total % 3 == 1) {
            gridView.setLayoutParams(new LinearLayout.LayoutParams(itemWidth, ViewGroup.LayoutParams.WRAP_CONTENT));
            gridView.setNumColumns(1);
        } else {
            gridView.setLayoutParams(new LinearLayout.LayoutParams(itemWidth * 2 + ContentUtils.dpToPx(5f), ViewGroup.LayoutParams.WRAP_CONTENT));
            gridView.setNumColumns(2);
        }
        gridView.setAdapter(new ImagePreviewAdapter(mContext, images, itemWidth));
        layoutContent.setOnLongClickListener(v -> { notifyItemLongClick(v, listener); return true; });
        textView.setOnLongClickListener(v -> { notifyItemLongClick(v, listener); return true;});
        // Passes the grid view, which carries the message tag, rather than the long-pressed cell.
        gridView.setOnItemLongClickListener((parent, view, position1, id) -> { notifyItemLongClick(gridView, listener); return true;});
        // A fresh listener on each bind captures this message, so a recycled row reports its
        // current message.
        gridView.setOnItemClickListener(new ImageItemClickListener(this, msg));
    }

    @Override
    public void convertPayloads(BaseViewHolder holder, PrivateChatMessage msg, int position) {
    }

    @Override
    public boolean onLongClickItem(BaseViewHolder holder, PrivateChatMessage msg, int position) {
        return true;
    }

    final void onImageItemClick(PrivateChatMessage message, AdapterView<?> parent, View view, int position, long id) {
        // The tapped image is read back from the grid's adapter at the clicked position, so the
        // cast relies on that adapter's items being Image objects.
        Image image = (Image) parent.getAdapter().getItem(position);
        imageHandler.previewImage(message, image);
    }
}
