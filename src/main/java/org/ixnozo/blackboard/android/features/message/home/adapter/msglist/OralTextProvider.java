/*
 * Binds an oral-calculation text-only card: after the shared binding, the content text is set
 * unless the message is null.
 */
package org.ixnozo.blackboard.android.features.message.home.adapter.msglist;

import com.chad.library.adapter.base.BaseViewHolder;
import com.ixravel.logic.model.Message;

import org.ixnozo.blackboard.android.R;

/**
 * 口算练习任务
 * 文字
 */
@com.chad.library.adapter.base.annotation.ItemProviderTag(viewType = 601, layout = R.layout.item_msg_card_oral_text)
public final class OralTextProvider extends OralCalculationItem {
    @Override
    public void convert(BaseViewHolder helper, Message data, int position) {
        super.convert(helper, data, position);
        if (data == null) {
            return;
        }
        setContentText(data,helper);
    }
}
