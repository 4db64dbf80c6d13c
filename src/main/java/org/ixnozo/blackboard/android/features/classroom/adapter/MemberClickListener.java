/*
 * Click handler tied to one MemberManage entry: it reports the click to the dispatcher and then
 * passes the member and view to the adapter's onChildCheckClick.
 */
package org.ixnozo.blackboard.android.features.classroom.adapter;

import android.view.View;

import com.ixravel.hunter.library.event.EventDispatcher;

import org.ixnozo.blackboard.android.model.MemberManage;

final class MemberClickListener implements View.OnClickListener {
    private final MemberExpandableAdapter adapter;
    private final MemberManage member;

    MemberClickListener(MemberExpandableAdapter adapter, MemberManage member) {
        this.adapter = adapter;
        this.member = member;
    }

    @Override
    public void onClick(View view) {
        EventDispatcher.onViewClick(view);

        adapter.onChildCheckClick(member, view);
    }
}
