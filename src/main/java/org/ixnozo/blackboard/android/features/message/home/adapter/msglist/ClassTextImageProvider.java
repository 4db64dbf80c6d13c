/*
 * Binds a message card with content text and an image list, after the shared delegate binding has
 * run. The list holds the message's images when it has any. If the message has only audio, the
 * list holds a single record drawable id instead. A play icon is shown only when the message has
 * both audio and images.
 */
package org.ixnozo.blackboard.android.features.message.home.adapter.msglist;

import com.chad.library.adapter.base.BaseViewHolder;
import com.ixravel.logic.model.Message;

import java.util.ArrayList;
import java.util.List;

import org.ixnozo.blackboard.android.R;

/**
 * 文字+图片 模块
 */
@com.chad.library.adapter.base.annotation.ItemProviderTag(viewType = 209, layout = R.layout.item_msg_card_text_image)
public final class ClassTextImageProvider extends ActivityMessageDelegate {
    @Override
    public void convert(BaseViewHolder helper, Message data, int position) {
        super.convert(helper, data, position);
        if (data == null) {
            return;
        }
        setContentText(data,helper);
        // Reset first so a recycled holder does not keep the play icon from an earlier message. In
        // BaseViewHolder, setGone(id, false) hides the view and true shows it.
        if (helper != null) helper.setGone(R.id.iv_play, false);
        // List<Object> because it may carry image objects or an Integer drawable resource id.
        List<Object> adapterImages = new ArrayList<>();
        if (data.hasAudio() && data.hasImages()) {
            if (helper != null) helper.setGone(R.id.iv_play, true);
            adapterImages.addAll(data.getMessageImages());
        } else if (data.hasImages()) {
            adapterImages.addAll(data.getMessageImages());
        } else if (data.hasAudio()) {
            adapterImages.add(R.drawable.img_68px_record);
        }
        bindImageList(adapterImages, helper);
    }
}
