/*
 * Renders plain received text messages for view type 102. After base binding it tags the text view
 * with the message and binds the text. It then lets PopupMenu track touches on the text and routes
 * long presses to notifyItemLongClick with the action listener.
 */
package org.ixnozo.blackboard.android.features.chat.message.provider;

import android.widget.TextView;

import com.chad.library.adapter.base.BaseViewHolder;
import com.ixravel.logic.model.privatechat.PrivateChatMessage;

import org.ixnozo.blackboard.android.R;
import org.ixnozo.blackboard.android.ui.dialog.menu.PopupMenu;

@com.chad.library.adapter.base.annotation.ItemProviderTag(viewType = 102, layout = R.layout.item_receive_text)
public class TextMessageDelegate extends BaseMessageProvider {

    private org.ixnozo.blackboard.android.features.chat.adapter.ChatAdapter.ChatActionListener listener;

    public TextMessageDelegate(org.ixnozo.blackboard.android.features.chat.adapter.ChatAdapter.ChatActionListener listener) {
        this.listener = listener;
    }

    @Override
    public void convert(BaseViewHolder holder, PrivateChatMessage msg, int position) {
        super.convert(holder, msg, position);
        TextView textView = holder.getView(R.id.tv_content);
        // Uses the same R.layout.activity_main tag key as the other delegates in this package.
        textView.setTag(R.layout.activity_main, msg);

        bindText(msg, textView);
        PopupMenu.trackTouchPosition(textView);
        // The handler returns true, so the long press is consumed once it is passed on.
        textView.setOnLongClickListener(v -> { notifyItemLongClick(v, listener); return true;});
    }

    @Override
    public void convertPayloads(BaseViewHolder holder, PrivateChatMessage data, int i) {
    }

    @Override
    public boolean onLongClickItem(BaseViewHolder holder, PrivateChatMessage msg, int position) {
        // Returns true, as the image and video delegates do.
        return true;
    }
}
