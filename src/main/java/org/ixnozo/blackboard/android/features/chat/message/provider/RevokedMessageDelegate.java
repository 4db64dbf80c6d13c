/*
 * Renders view type 304 rows with the revoke layout: a fixed text from string resources and the
 * message's time in relative form.
 */
package org.ixnozo.blackboard.android.features.chat.message.provider;

import android.widget.TextView;

import com.chad.library.adapter.base.BaseViewHolder;
import com.ixravel.logic.model.privatechat.PrivateChatMessage;

import org.ixnozo.blackboard.android.R;
import org.ixnozo.blackboard.android.utils.DateUtils;

@com.chad.library.adapter.base.annotation.ItemProviderTag(viewType = 304, layout = R.layout.item_private_msg_revoke)
public class RevokedMessageDelegate extends BaseMessageProvider {

    /**
     * Unlike the other delegates here, this one does not call super.convert, so base provider
     * binding is skipped for these rows.
     */
    @Override
    public void convert(BaseViewHolder holder, PrivateChatMessage msg, int position) {
        TextView textView = holder.getView(R.id.tv_content);
        // The content text comes only from resources and never from the message, so every row of
        // this type shows the same words.
        textView.setText(textView.getContext().getResources().getString(R.string.chat_service_to_ai));

        TextView timeView = holder.getView(R.id.tv_time);
        // Only the timestamp varies from message to message, and DateUtils formats it as relative
        // time.
        timeView.setText(DateUtils.formatRelativeTime(msg.getTimestamp()));
    }

    @Override
    public void convertPayloads(BaseViewHolder holder, PrivateChatMessage data, int i) {

    }

    @Override
    public boolean onLongClickItem(BaseViewHolder holder, PrivateChatMessage msg, int position) {
        // Returns false, and no view-level long-press handlers are set in convert.
        return false;
    }
}
