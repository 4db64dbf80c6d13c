/*
 * Binds a homework card with content text and an image list. The list holds the message's images
 * when there are any. Failing that, it holds a single record drawable id when the message has
 * audio, or stays empty. No play icon is handled here, so audio with images shows just the images.
 */
package org.ixnozo.blackboard.android.features.message.home.adapter.msglist;

import com.chad.library.adapter.base.BaseViewHolder;
import com.ixravel.logic.model.Message;

import java.util.ArrayList;
import java.util.List;

import org.ixnozo.blackboard.android.R;

// 布置作业相关
/**
 * 布置作业 文字+图片模块
 */
@com.chad.library.adapter.base.annotation.ItemProviderTag(viewType = 218, layout = R.layout.item_msg_card_homework_text_image)
public final class HomeworkTextImageProvider extends HomeworkMessageDelegate {

    @Override
    public void convert(BaseViewHolder helper, Message data, int position) {
        // super.convert runs before the null check, so it also receives null data.
        super.convert(helper, data, position);
        if (data == null) {
            return;
        }
        setContentText(data,helper);

        List<Object> adapterImages = new ArrayList<>();
        if (data.hasImages()) {
            adapterImages.addAll(data.getMessageImages());
        } else if (data.hasAudio()) {
            adapterImages.add(R.drawable.img_68px_record);
        }
        bindImageList(adapterImages, helper);
    }
}
