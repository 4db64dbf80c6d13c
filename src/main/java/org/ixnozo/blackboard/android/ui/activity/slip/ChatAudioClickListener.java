/*
 * Opens the recording panel on click, after first hiding the keyboard and then switching the
 * bottom area to panel 3.
 */
package org.ixnozo.blackboard.android.ui.activity.slip;

import android.view.View;

/** The recording panel. */
class ChatAudioClickListener implements View.OnClickListener {
    private final SlipActivity activity;

    ChatAudioClickListener(SlipActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.hideKeyboard();
        activity.switchBottomPanel(3);
    }
}
