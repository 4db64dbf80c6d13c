/*
 * Shows a placeholder row for a revoked message. The text depends on whether the current user sent
 * the message, and the time shown is the revoke time. convert does not call the base
 * implementation, so no avatar, send time or shielded notice is bound.
 */
package org.ixnozo.blackboard.android.features.chat.message.provider;

import android.widget.TextView;

import com.chad.library.adapter.base.BaseViewHolder;
import com.ixravel.logic.model.privatechat.PrivateChatMessage;

import org.ixnozo.blackboard.android.R;
import org.ixnozo.blackboard.android.utils.DateUtils;

/**
 * <pre>
 *     desc   : 撤回消息
 * </pre>
 */

@com.chad.library.adapter.base.annotation.ItemProviderTag(viewType = 300, layout = R.layout.item_private_msg_revoke)
public class RevokeMessageProvider extends BaseMessageProvider {

    @Override
    public void convert(BaseViewHolder helper, PrivateChatMessage item, int position) {
        TextView tvRevoke = (TextView) helper.getView(R.id.tv_content);
        tvRevoke.setText(item.isFromMyself() ? R.string.slip_revoke_myself_tips : R.string.slip_revoke_opposite_tips);
        TextView tvTime = (TextView) helper.getView(R.id.tv_time);
        // Uses getRevokeTime, where the base class formats getCreateTime.
        tvTime.setText(DateUtils.formatDeadlineCutoff(item.getRevokeTime()));
    }

    @Override
    public void onClick(BaseViewHolder helper, PrivateChatMessage item, int position) {
    }

    @Override
    public boolean onLongClick(BaseViewHolder holder, PrivateChatMessage item, int position) {
        return false;
    }

}
