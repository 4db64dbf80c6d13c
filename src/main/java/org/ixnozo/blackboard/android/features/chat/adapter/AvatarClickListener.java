/*
 * Click handler for a member header avatar. It reports the click to EventDispatcher, then asks the
 * holder to preview the avatar of the user captured when the header was bound.
 */
package org.ixnozo.blackboard.android.features.chat.adapter;

import android.view.View;

import com.ixravel.hunter.library.event.EventDispatcher;
import com.ixravel.logic.model.User;

final class AvatarClickListener implements View.OnClickListener {
    private final SlipMemberInfoAdapter.MemberHeaderHolder holder;
    private final User user;

    AvatarClickListener(SlipMemberInfoAdapter.MemberHeaderHolder holder, User user) {
        this.holder = holder;
        this.user = user;
    }

    @Override
    public void onClick(View view) {
        EventDispatcher.onViewClick(view);
        holder.previewAvatar(user, view);
    }
}
