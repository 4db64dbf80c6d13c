package org.ixnozo.blackboard.android.features.classroom.adapter;

import android.view.View;

import com.ixravel.hunter.library.event.EventDispatcher;

/**
 * Check click of a member group row; the adapter reads the group from the clicked view's tag.
 */
final class GroupClickListener implements View.OnClickListener {

    private final MemberExpandableAdapter adapter;
    private final MemberExpandableAdapter.GroupViewHolder holder;

    GroupClickListener(MemberExpandableAdapter adapter, MemberExpandableAdapter.GroupViewHolder holder) {
        this.adapter = adapter;
        this.holder = holder;
    }

    @Override
    public void onClick(View v) {
        EventDispatcher.onViewClick(v);
        adapter.onGroupCheckClick(holder, v);
    }
}
