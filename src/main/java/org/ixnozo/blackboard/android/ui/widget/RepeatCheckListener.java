package org.ixnozo.blackboard.android.ui.widget;

import android.widget.CompoundButton;

import com.ixravel.hunter.library.event.EventDispatcher;

/**
 * Passes the repeat check box's changes to the timer selector, after reporting them to
 * EventDispatcher.
 */
final class RepeatCheckListener implements CompoundButton.OnCheckedChangeListener {

    private final PublicTimerSelectorTimingView view;

    RepeatCheckListener(PublicTimerSelectorTimingView view) {
        this.view = view;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        EventDispatcher.onCheckedChange(this, buttonView, isChecked);
        view.onRepeatedlyChanged(buttonView, isChecked);
    }
}
