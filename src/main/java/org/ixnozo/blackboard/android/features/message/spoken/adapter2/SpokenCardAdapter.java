/*
 * Item provider registered for view type 701 with the item_card_spoken layout; it runs the
 * parent's binding and then fills in the content text.
 */
package org.ixnozo.blackboard.android.features.message.spoken.adapter2;

import com.chad.library.adapter.base.BaseViewHolder;
import com.ixravel.logic.model.Message;

import org.ixnozo.blackboard.android.R;

@com.chad.library.adapter.base.annotation.ItemProviderTag(viewType = 701, layout = R.layout.item_card_spoken)
public final class SpokenCardAdapter extends SpokenMsgItemAdapter {


    @Override
    public void convert(BaseViewHolder holder, Message data, int position) {
        super.convert(holder, data, position);
        // The content text is set only for a non-null message, after the parent binding.
        if (data != null) {
            setContentText(data, holder);
        }
    }

}
