/*
 * Binds an oral-calculation card with content text and an image list made only of the message's
 * images. Audio is not looked at, so a message without images binds an empty list.
 */
package org.ixnozo.blackboard.android.features.message.home.adapter.msglist;

import com.chad.library.adapter.base.BaseViewHolder;
import com.ixravel.logic.model.Message;

import java.util.ArrayList;
import java.util.List;

import org.ixnozo.blackboard.android.R;

/**
 * 口算练习任务
 * 文字+图片
 */
@com.chad.library.adapter.base.annotation.ItemProviderTag(viewType = 602, layout = R.layout.item_msg_card_oral_text_image)
public final class OralTextImageProvider extends OralCalculationItem {
    @Override
    public void convert(BaseViewHolder helper, Message data, int position) {
        // super.convert sees the message before the null check.
        super.convert(helper, data, position);
        if (data == null) {
            return;
        }
        setContentText(data,helper);
        List<Object> adapterImages = new ArrayList<>();
        if (data.hasImages()) {
            adapterImages.addAll(data.getMessageImages());
        }
        bindImageList(adapterImages, helper);
    }
}
