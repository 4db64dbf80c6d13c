/*
 * Binds a typing indicator row for view type 303: after the base binding, the text view shows a
 * fixed string resource, whatever the message holds. Long clicks on the row return true.
 */
package org.ixnozo.blackboard.android.features.chat.message.provider;

import android.widget.TextView;

import com.chad.library.adapter.base.BaseViewHolder;
import com.ixravel.logic.model.privatechat.PrivateChatMessage;

import org.ixnozo.blackboard.android.R;

@com.chad.library.adapter.base.annotation.ItemProviderTag(viewType = 303, layout = R.layout.item_chat_service_typing)
public class ServiceTypingHolder extends BaseMessageProvider {

    @Override
    public void convert(BaseViewHolder holder, PrivateChatMessage data, int position) {
        super.convert(holder, data, position);
        TextView contentTV = holder.getView(2131296672);
        // Read through the view's context, so the string comes from that context's resources.
        String text = contentTV.getContext().getResources().getString(R.string.chat_service_typing);
        contentTV.setText(text);
    }

    @Override
    public boolean onLongClickItem(BaseViewHolder holder, PrivateChatMessage data, int position) {
        return true;
    }

    @Override
    public void convertPayloads(BaseViewHolder helper, PrivateChatMessage data, int position) {

    }
}
