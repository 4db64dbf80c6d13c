/*
 * Click listener for one user row: reports the click to EventDispatcher, then passes its bound
 * ItemViewHolder and the clicked view to UserListAdapter.onOptionClick.
 */
package org.ixnozo.blackboard.android.features.classroom.adapter;

import android.view.View;

import com.ixravel.hunter.library.event.EventDispatcher;

import org.ixnozo.blackboard.android.ui.adapter.ItemViewHolder;

final class UserOptionClickListener implements View.OnClickListener {
    private final UserListAdapter adapter;
    private final ItemViewHolder holder;

    UserOptionClickListener(UserListAdapter adapter, ItemViewHolder holder) {
        this.adapter = adapter;
        this.holder = holder;
    }

    @Override
    public void onClick(View v) {
        EventDispatcher.onViewClick(v);
        adapter.onOptionClick(holder, v);
    }
}
