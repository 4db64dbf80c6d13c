/*
 * Binds rows of view type 300 with the creation time and content text only, without click
 * behaviour and without consuming long presses.
 */
package org.ixnozo.blackboard.android.features.message.topic.item;

import com.chad.library.adapter.base.BaseViewHolder;
import com.ixravel.logic.model.topic.TopicMessage;

import org.ixnozo.blackboard.android.R;
import org.ixnozo.blackboard.android.utils.DateUtils;

/**
 * 退出提示消息<br>
 * 依赖：无
 */

@com.chad.library.adapter.base.annotation.ItemProviderTag(viewType = 300, layout = R.layout.item_dis_quit)
public class QuitItem extends com.chad.library.adapter.base.provider.BaseItemProvider<TopicMessage, BaseViewHolder> {

    @Override
    public void convert(BaseViewHolder helper, TopicMessage item, int position) {
        // The creation time is formatted by DateUtils.formatRelativeTime before it is shown.
        helper.setText(R.id.tv_time, DateUtils.formatRelativeTime(item.getCreateTime()));
        helper.setText(R.id.message, item.getContent());
    }

    @Override
    public void onClick(BaseViewHolder helper, TopicMessage data, int position) {

    }

    @Override
    public boolean onLongClick(BaseViewHolder helper, TopicMessage data, int position) {
        // Returns false, reporting the long press as not handled.
        return false;
    }
}
