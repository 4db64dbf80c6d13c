// Stand-in for the Netless/Herewhite whiteboard SDK (whiteboard-android): WhiteSdkConfiguration.
package com.herewhite.sdk;

import com.herewhite.sdk.domain.DeviceType;

public class WhiteSdkConfiguration {
    private final DeviceType deviceType;
    private final double zoomMinScale;
    private final double zoomMaxScale;

    public WhiteSdkConfiguration(DeviceType deviceType, double zoomMinScale, double zoomMaxScale) {
        this.deviceType = deviceType;
        this.zoomMinScale = zoomMinScale;
        this.zoomMaxScale = zoomMaxScale;
    }
}
