// Stand-in for the Netless/Herewhite whiteboard SDK (whiteboard-android): Player, a room replay; it keeps its phase and position.
package com.herewhite.sdk;

import com.herewhite.sdk.domain.PlayerPhase;
import com.herewhite.sdk.domain.PlayerTimeInfo;

public class Player {
    private PlayerPhase phase = PlayerPhase.waitingFirstFrame;
    private long scheduleTime;

    public void play() {
        phase = PlayerPhase.playing;
    }

    public void pause() {
        phase = PlayerPhase.pause;
    }

    public void stop() {
        phase = PlayerPhase.stopped;
    }

    public void seekToScheduleTime(long time) {
        scheduleTime = time;
    }

    public PlayerPhase getPlayerPhase() {
        return phase;
    }

    public PlayerTimeInfo getPlayerTimeInfo() {
        return new PlayerTimeInfo(scheduleTime, 0);
    }

    public void refreshViewSize() {
    }
}
