package org.ixnozo.blackboard.android.ui.activity;

import org.ixnozo.blackboard.protocol.request.HistoryRequest;

/**
 * The first load of a message list: with replace, the history replaces what the list holds, else
 * it is added after it.
 */
public class HistoryLoadTask extends HistoryPageTask {
    public HistoryLoadTask(BaseMsgListActivity activity, HistoryRequest request, boolean replace) {
        super(activity, request, replace ? 1 : 2);
    }
}
