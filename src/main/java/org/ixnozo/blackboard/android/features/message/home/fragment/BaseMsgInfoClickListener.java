/*
 * Forwards a click to the fragment's onNoticeClick handler, first reporting the clicked view to
 * EventDispatcher; it holds a final reference to one BaseMsgInfoFragment.
 */
package org.ixnozo.blackboard.android.features.message.home.fragment;

import android.view.View;

import com.ixravel.hunter.library.event.EventDispatcher;

final class BaseMsgInfoClickListener implements View.OnClickListener {

    private final BaseMsgInfoFragment fragment;

    BaseMsgInfoClickListener(BaseMsgInfoFragment object) {
        this.fragment = object;
    }

    @Override
    public void onClick(View view) {
        EventDispatcher.onViewClick(view);
        fragment.onNoticeClick(view);
    }
}
