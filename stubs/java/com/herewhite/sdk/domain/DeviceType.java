// Stand-in for the Netless/Herewhite whiteboard SDK (whiteboard-android): DeviceType.
package com.herewhite.sdk.domain;

public enum DeviceType {
    desktop, touch
}
