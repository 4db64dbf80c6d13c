/*
 * Makes the title back button act like the hardware back key by calling the activity's onKeyDown
 * with a newly built KEYCODE_BACK down event.
 */
package org.ixnozo.blackboard.android.ui.activity.chat;

import android.view.KeyEvent;
import android.view.View;

/** Back, as the back key. */
class TitleBackClickListener implements View.OnClickListener {
    private final ChatAddActivity activity;

    TitleBackClickListener(ChatAddActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    }
}
