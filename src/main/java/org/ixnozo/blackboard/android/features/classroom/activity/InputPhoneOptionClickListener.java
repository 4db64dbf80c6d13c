/*
 * Click handler tied to one OptionInputPhoneView row. On click it reports the view to
 * EventDispatcher, then asks the invitation activity to remove that stored row, so each row needs
 * its own instance.
 */
package org.ixnozo.blackboard.android.features.classroom.activity;

import android.view.View;

import com.ixravel.hunter.library.event.EventDispatcher;

import org.ixnozo.blackboard.android.features.classroom.widget.OptionInputPhoneView;

final class InputPhoneOptionClickListener implements View.OnClickListener {

    private final InputPhoneInvitationActivity activity;
    private final OptionInputPhoneView optionView;

    InputPhoneOptionClickListener(InputPhoneInvitationActivity activity, OptionInputPhoneView optionView) {
        this.activity = activity;
        this.optionView = optionView;
    }

    @Override
    public void onClick(View v) {
        EventDispatcher.onViewClick(v);
        activity.removeOption(optionView, v);
    }
}
