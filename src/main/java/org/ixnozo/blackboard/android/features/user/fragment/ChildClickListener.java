/*
 * Forwards clicks on the header child entry to EventDispatcher and then to
 * UserFragment.onChildClick, which launches MyChildActivity with the fragment's context.
 */
package org.ixnozo.blackboard.android.features.user.fragment;

import android.view.View;

import com.ixravel.hunter.library.event.EventDispatcher;

final class ChildClickListener implements View.OnClickListener {
    private final UserFragment fragment;

    ChildClickListener(UserFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view){
        EventDispatcher.onViewClick(view);
        this.fragment.onChildClick(view);
    }
}
