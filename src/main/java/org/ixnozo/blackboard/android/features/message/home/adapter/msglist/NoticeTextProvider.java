/*
 * Binds a notice text-only card: after the shared notice binding, the content text is set unless
 * the message is null.
 */
package org.ixnozo.blackboard.android.features.message.home.adapter.msglist;

import com.chad.library.adapter.base.BaseViewHolder;
import com.ixravel.logic.model.Message;

import org.ixnozo.blackboard.android.R;

/**
 * 发布通知 文字 模块
 */
@com.chad.library.adapter.base.annotation.ItemProviderTag(viewType = 101, layout = R.layout.item_msg_card_notice_text)
public final class NoticeTextProvider extends NoticeItem {
    @Override
    public void convert(BaseViewHolder helper, Message data, int position) {
        super.convert(helper, data, position);
        if (data == null) {
            return;
        }
        setContentText(data,helper);
    }
}
