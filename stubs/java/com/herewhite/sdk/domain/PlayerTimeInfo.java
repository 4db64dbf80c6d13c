// Stand-in for the Netless/Herewhite whiteboard SDK (whiteboard-android): PlayerTimeInfo.
package com.herewhite.sdk.domain;

public class PlayerTimeInfo {
    private final long scheduleTime;
    private final long timeDuration;

    public PlayerTimeInfo(long scheduleTime, long timeDuration) {
        this.scheduleTime = scheduleTime;
        this.timeDuration = timeDuration;
    }

    public long getScheduleTime() {
        return scheduleTime;
    }
}
