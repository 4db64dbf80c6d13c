// Stand-in for the Netless/Herewhite whiteboard SDK (whiteboard-android): AbstractPlayerEventListener, replay events (none arrive here).
package com.herewhite.sdk;

public abstract class AbstractPlayerEventListener {
}
