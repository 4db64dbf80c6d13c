/*
 * Forwards clicks on the header user-guide row: EventDispatcher sees the view first, then
 * UserFragment.onUserGuideClick asks MineViewModel to load a URL that the fragment opens in
 * WebActivity.
 */
package org.ixnozo.blackboard.android.features.user.fragment;

import android.view.View;

import com.ixravel.hunter.library.event.EventDispatcher;

final class UserGuideClickListener implements View.OnClickListener {
    private final UserFragment fragment;

    UserGuideClickListener(UserFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view){
        EventDispatcher.onViewClick(view);
        this.fragment.onUserGuideClick(view);
    }
}
