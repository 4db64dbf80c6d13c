/*
 * Forwards a click to ClassMsgInfoFragment.onChalkClick, first reporting the clicked view to
 * EventDispatcher; it holds a final reference to one fragment.
 */
package org.ixnozo.blackboard.android.features.message.home.fragment;

import android.view.View;

import com.ixravel.hunter.library.event.EventDispatcher;

final class ClassMsgInfoClickListener implements View.OnClickListener {

    private final ClassMsgInfoFragment fragment;

    ClassMsgInfoClickListener(ClassMsgInfoFragment object) {
        this.fragment = object;
    }

    @Override
    public void onClick(View view) {
        EventDispatcher.onViewClick(view);
        fragment.onChalkClick(view);
    }
}
