/*
 * Forwards clicks on the settings item titled system_transh to EventDispatcher and then to
 * UserFragment.onTranshClick, which starts TranshActivity from the fragment's context.
 */
package org.ixnozo.blackboard.android.features.user.fragment;

import android.view.View;

import com.ixravel.hunter.library.event.EventDispatcher;

final class TranshClickListener implements View.OnClickListener {
    private final UserFragment fragment;

    TranshClickListener(UserFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view){
        EventDispatcher.onViewClick(view);
        this.fragment.onTranshClick(view);
    }
}
