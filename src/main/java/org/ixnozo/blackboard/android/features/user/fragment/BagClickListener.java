/*
 * Forwards clicks on the header bag entry: it reports the view to EventDispatcher, then calls
 * UserFragment.onBagClick, which launches the file action manager on private storage.
 */
package org.ixnozo.blackboard.android.features.user.fragment;

import android.view.View;

import com.ixravel.hunter.library.event.EventDispatcher;

final class BagClickListener implements View.OnClickListener {
    private final UserFragment fragment;

    BagClickListener(UserFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view){
        EventDispatcher.onViewClick(view);
        this.fragment.onBagClick(view);
    }
}
