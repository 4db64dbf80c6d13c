/*
 * Forwards clicks on the header favorites entry: it reports the view to EventDispatcher, then
 * calls UserFragment.onFavoritesClick, which opens FavoritesActivity and logs an event.
 */
package org.ixnozo.blackboard.android.features.user.fragment;

import android.view.View;

import com.ixravel.hunter.library.event.EventDispatcher;

final class FavoritesClickListener implements View.OnClickListener {
    private final UserFragment fragment;

    FavoritesClickListener(UserFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view){
        EventDispatcher.onViewClick(view);
        this.fragment.onFavoritesClick(view);
    }
}
