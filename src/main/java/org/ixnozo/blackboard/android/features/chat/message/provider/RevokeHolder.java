/*
 * Binds a row for view type 301: a fixed string resource as content and the message timestamp
 * formatted as relative time. It does not call super.convert and does not take long clicks.
 */
package org.ixnozo.blackboard.android.features.chat.message.provider;

import android.widget.TextView;

import com.chad.library.adapter.base.BaseViewHolder;
import com.ixravel.logic.model.privatechat.PrivateChatMessage;

import org.ixnozo.blackboard.android.R;
import org.ixnozo.blackboard.android.utils.DateUtils;

@com.chad.library.adapter.base.annotation.ItemProviderTag(viewType = 301, layout = R.layout.item_private_msg_revoke)
public class RevokeHolder extends BaseMessageProvider {

    @Override
    public boolean onLongClickItem(BaseViewHolder holder, PrivateChatMessage data, int position) {
        return false;
    }

    @Override
    public void convert(BaseViewHolder holder, PrivateChatMessage data, int position) {
        TextView contentTV = holder.getView(R.id.tv_content);
        // The text comes from resources, not from the message, so every row of this type shows the
        // same content.
        String text = contentTV.getContext().getResources().getString(R.string.chat_human_service_content);
        contentTV.setText(text);

        TextView timeTV = holder.getView(R.id.tv_system_time);
        String time = DateUtils.formatRelativeTime(data.getTimestamp());
        timeTV.setText(time);
    }

    @Override
    public void convertPayloads(BaseViewHolder helper, PrivateChatMessage data, int position) {

    }
}
