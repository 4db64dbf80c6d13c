// Stand-in for the Netless/Herewhite whiteboard SDK (whiteboard-android): AbstractRoomCallbacks, room events (none arrive here).
package com.herewhite.sdk;

public abstract class AbstractRoomCallbacks {
}
