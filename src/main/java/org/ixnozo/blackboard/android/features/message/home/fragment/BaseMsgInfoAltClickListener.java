/*
 * Forwards a click to the fragment's onHintCloseClick handler, first reporting the clicked view to
 * EventDispatcher; it holds a final reference to one BaseMsgInfoFragment.
 */
package org.ixnozo.blackboard.android.features.message.home.fragment;

import android.view.View;

import com.ixravel.hunter.library.event.EventDispatcher;

final class BaseMsgInfoAltClickListener implements View.OnClickListener {

    private final BaseMsgInfoFragment fragment;

    BaseMsgInfoAltClickListener(BaseMsgInfoFragment object) {
        this.fragment = object;
    }

    @Override
    public void onClick(View view) {
        EventDispatcher.onViewClick(view);
        fragment.onHintCloseClick(view);
    }
}
