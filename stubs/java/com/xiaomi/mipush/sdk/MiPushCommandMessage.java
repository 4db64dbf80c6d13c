// Stand-in for Xiaomi MiPush: MiPushCommandMessage, a command's result.
package com.xiaomi.mipush.sdk;

import java.util.List;

/**
 * There are no setters here, unlike MiPush's class, so each getter gives null or 0.
 */
public class MiPushCommandMessage {
    private String command;
    private List<String> commandArguments;
    private long resultCode;
    private String reason;

    public String getCommand() {
        return command;
    }

    public List<String> getCommandArguments() {
        return commandArguments;
    }

    public long getResultCode() {
        return resultCode;
    }

    public String getReason() {
        return reason;
    }
}
