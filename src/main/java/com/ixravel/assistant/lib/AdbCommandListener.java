/*
 * Interface for a listener that receives each protocol command with a callback for its result, and
 * receives exceptions through a separate method.
 */
package com.ixravel.assistant.lib;

import com.zenvatro.tool.adb.protocol.ICommand;
import com.ixravel.assistant.lib.inner.ResultCallback2;

public interface AdbCommandListener {
    void onCommand(ICommand iCommand, ResultCallback2 resultCallback2);

    void onError(Exception exc);
}
