/*
 * Forwards clicks on the settings item titled common_setup to EventDispatcher and then to
 * UserFragment.onSetupClick, which opens MeSetupActivity and logs an analytics event.
 */
package org.ixnozo.blackboard.android.features.user.fragment;

import android.view.View;

import com.ixravel.hunter.library.event.EventDispatcher;

final class SetupClickListener implements View.OnClickListener {
    private final UserFragment fragment;

    SetupClickListener(UserFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view){
        EventDispatcher.onViewClick(view);
        this.fragment.onSetupClick(view);
    }
}
