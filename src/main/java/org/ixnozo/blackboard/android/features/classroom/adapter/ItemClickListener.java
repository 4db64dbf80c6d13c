/*
 * Click handler tied to one group-row holder of MemberExpandableAdapter: it reports the click to
 * the dispatcher and then passes the holder and view to onGroupCheckClick.
 */
package org.ixnozo.blackboard.android.features.classroom.adapter;

import android.view.View;

import com.ixravel.hunter.library.event.EventDispatcher;

final class ItemClickListener implements View.OnClickListener {
    private final MemberExpandableAdapter adapter;
    private final MemberExpandableAdapter.GroupViewHolder holder;

    ItemClickListener(MemberExpandableAdapter adapter, MemberExpandableAdapter.GroupViewHolder holder) {
        this.adapter = adapter;
        this.holder = holder;
    }

    @Override
    public void onClick(View view) {
        EventDispatcher.onViewClick(view);

        adapter.onGroupCheckClick(holder, view);
    }
}
