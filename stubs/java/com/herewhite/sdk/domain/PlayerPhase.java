// Stand-in for the Netless/Herewhite whiteboard SDK (whiteboard-android): PlayerPhase.
package com.herewhite.sdk.domain;

public enum PlayerPhase {
    waitingFirstFrame, playing, pause, stopped, ended, buffering
}
