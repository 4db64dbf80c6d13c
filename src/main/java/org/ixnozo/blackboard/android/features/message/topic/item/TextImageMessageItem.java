/*
 * Draws a topic message with text plus an image grid, on top of what TextMessageItem.convert
 * already draws. The grid's column count and width depend on how many images there are. Image taps
 * go through TextImageItemClickListener, and onImageClicked reads the message back from the grid's
 * tag and previews its images from the tapped index. A long press on the grid goes to
 * onItemLongClick. The evaluation icon is made visible only when the user has rank access to the
 * message's classroom and the parent message passes isClassroomAdmin.
 */
package org.ixnozo.blackboard.android.features.message.topic.item;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.annotation.ItemProviderTag;
import com.ixravel.logic.chathelper.MessagePermissions;
import com.ixravel.logic.facade.ClassroomUserFacade;
import com.ixravel.logic.model.Comment;
import com.ixravel.logic.model.Image;
import com.ixravel.logic.model.Message;
import com.ixravel.logic.model.topic.TopicMessage;

import java.util.List;

import org.ixnozo.blackboard.android.R;
import org.ixnozo.blackboard.android.callback.BiCallback;
import org.ixnozo.blackboard.android.model.CommentInfo;
import org.ixnozo.blackboard.android.support.album.adapter.ImagePreviewAdapter;
import org.ixnozo.blackboard.android.ui.widget.GridView;
import org.ixnozo.blackboard.android.utils.ContentUtils;
import org.ixnozo.blackboard.android.features.message.topic.listener.TopicCommentListener;

@ItemProviderTag(viewType = 105, layout = R.layout.item_dis_left_text_image)
public class TextImageMessageItem extends TextMessageItem {
    /**
     * Width of one image cell in pixels, from the constructor's gap argument; it sizes the grid
     * and the preview adapter's cells.
     */
    private int imageWidth;
    /**
     * Message whose admin status decides the evaluation icon, not the message being drawn.
     */
    private Message parentMessage;

    public TextImageMessageItem(int gap, BiCallback<TopicMessage, CommentInfo> mReplyCallback, BiCallback<View, TopicMessage> mOnLongClickListener, TopicCommentListener commentListener, BiCallback<Comment, Integer> replyClickCallback, Message parent) {
        super(mReplyCallback, mOnLongClickListener, commentListener, replyClickCallback);
        this.imageWidth = gap;
        this.parentMessage = parent;
    }

    @Override
    public void convert(BaseViewHolder helper, TopicMessage t, int position) {
        super.convert(helper, t, position);

        TextView textView = helper.getView(R.id.tv_msg_content);
        final GridView gridView = helper.getView(R.id.gv_images);

        List<Image> images = t.getImages();
        int size = images.size();
        // 动态设置图片列数及整体宽度
        LinearLayout.LayoutParams layoutParams;
        // Width is columns times imageWidth plus one 5dp gap between each pair of columns. With 4
        // images, imageWidth 200 and 5dp equal to 10px, the grid is 3 columns of 200*3+10*2 =
        // 620px, and the fourth image wraps onto a second row.
        if (size >= 3) {
            layoutParams = new LinearLayout.LayoutParams(imageWidth * 3 + ContentUtils.dpToPx(5.0F) * 2, ViewGroup.LayoutParams.WRAP_CONTENT);
            gridView.setLayoutParams(layoutParams);
            gridView.setNumColumns(3);
        } else if (size == 1) {
            layoutParams = new LinearLayout.LayoutParams(imageWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
            gridView.setLayoutParams(layoutParams);
            gridView.setNumColumns(1);
        } else {
            layoutParams = new LinearLayout.LayoutParams(imageWidth * 2 + ContentUtils.dpToPx(5.0F), ViewGroup.LayoutParams.WRAP_CONTENT);
            gridView.setLayoutParams(layoutParams);
            gridView.setNumColumns(2);
        }

        // 图片适配器
        ImagePreviewAdapter previewAdapter = new ImagePreviewAdapter(mContext, images, imageWidth);
        gridView.setAdapter(previewAdapter);

        ContentUtils.setTextWithLinks(mContext, t.getContent(), textView);

        gridView.setOnItemClickListener(new TextImageItemClickListener(this));
        // Stores the message on the grid under a resource-id key so onImageClicked can read it
        // back from the AdapterView; both sides must use the same key.
        gridView.setTag(R.layout.activity_main, t);
        // Returning true marks the long press as handled, so the grid does not treat it as an item
        // click.
        gridView.setOnItemLongClickListener((parent, view, position1, id) -> {
            onItemLongClick(gridView);
            return true;
        });
        // 表扬添加
        boolean isAdmin = MessagePermissions.isClassroomAdmin(parentMessage);
        // Both conditions must hold: rank access to the drawn message's classroom, and admin
        // status taken from parentMessage.
        if (ClassroomUserFacade.getInstance().hasRankAccess(t.getClassroomId())) {
            View tv = helper.getView(R.id.iv_evaluation);
            if (isAdmin) {
                tv.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Gets the message from the grid's tag rather than from a field, because one item provider
     * binds many rows; position is the tapped image's index, which previewImages starts from.
     */
    final void onImageClicked(AdapterView parent, View view, int position, long id) {
        // 预览图片
        TopicMessage topicMessage = (TopicMessage) parent.getTag(R.layout.activity_main);
        previewImages(topicMessage, position);
    }
}
