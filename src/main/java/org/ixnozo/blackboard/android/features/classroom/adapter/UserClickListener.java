/*
 * A click listener for a member row. It reports each click to EventDispatcher, then passes the
 * User fixed at construction and the view to the holder's onMemberClick.
 */
package org.ixnozo.blackboard.android.features.classroom.adapter;

import android.view.View;

import com.ixravel.hunter.library.event.EventDispatcher;
import com.ixravel.logic.model.User;

final class UserClickListener implements View.OnClickListener {
    private final ClassroomMemberAdapter.MemberViewHolder holder;
    private final User user;

    UserClickListener(ClassroomMemberAdapter.MemberViewHolder holder, User user) {
        this.holder = holder;
        this.user = user;
    }

    @Override
    public void onClick(View view) {
        EventDispatcher.onViewClick(view);
        holder.onMemberClick(user, view);
    }
}
