package org.ixnozo.blackboard.android.ui.activity.chat;

import android.os.Message;

/** The chat list's rows changed (e.g. their times were refreshed). */
public interface refreshDateListener {
    void OnRefreshDate(Message message);
}
