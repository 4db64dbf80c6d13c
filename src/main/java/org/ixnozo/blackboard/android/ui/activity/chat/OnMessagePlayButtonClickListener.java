package org.ixnozo.blackboard.android.ui.activity.chat;

import android.view.View;

/** The play button of the i-th message's audio. */
public interface OnMessagePlayButtonClickListener {
    void onClick(View v, int i);
}
