/*
 * Binds a text-only message card: after the shared delegate binding it sets the content text, and
 * stops early when the message is null.
 */
package org.ixnozo.blackboard.android.features.message.home.adapter.msglist;

import com.chad.library.adapter.base.BaseViewHolder;
import com.ixravel.logic.model.Message;

import org.ixnozo.blackboard.android.R;

/**
 * 文字 模块
 */
@com.chad.library.adapter.base.annotation.ItemProviderTag(viewType = 208, layout = R.layout.item_msg_card_text)
public final class ClassTextProvider extends ActivityMessageDelegate {
    @Override
    public void convert(BaseViewHolder helper, Message data, int position) {
        super.convert(helper, data, position);
        if (data == null) {
            return;
        }
        setContentText(data,helper);
    }
}
