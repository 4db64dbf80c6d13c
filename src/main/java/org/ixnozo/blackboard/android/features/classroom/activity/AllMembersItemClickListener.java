/*
 * Binds one member id to a clickable view. On each tap the click is reported to EventDispatcher,
 * and the stored id plus the view go to the MemberClick callback, so each row needs its own
 * instance.
 */
package org.ixnozo.blackboard.android.features.classroom.activity;

import android.view.View;

import com.ixravel.hunter.library.event.EventDispatcher;

final class AllMembersItemClickListener implements View.OnClickListener {

    /** The member menu's delete action of ClassAllMembersActivity. */
    interface MemberClick {
        void onMemberClick(String memberId, View v);
    }

    private final MemberClick listener;
    private final String memberId;

    AllMembersItemClickListener(MemberClick listener, String memberId) {
        this.listener = listener;
        this.memberId = memberId;
    }

    @Override
    public void onClick(View v) {
        EventDispatcher.onViewClick(v);
        listener.onMemberClick(memberId, v);
    }
}
