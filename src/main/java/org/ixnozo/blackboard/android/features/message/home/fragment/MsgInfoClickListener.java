package org.ixnozo.blackboard.android.features.message.home.fragment;

import android.view.View;

import com.ixravel.hunter.library.event.EventDispatcher;

/**
 * Forwards clicks to onTopMessageClick after reporting the click to EventDispatcher, so clicks are
 * recorded first.
 */
final class MsgInfoClickListener implements View.OnClickListener {

    private final MsgInfoFragment fragment;

    MsgInfoClickListener(MsgInfoFragment object) {
        this.fragment = object;
    }

    @Override
    public void onClick(View view) {
        EventDispatcher.onViewClick(view);
        fragment.onTopMessageClick(view);
    }
}
