package org.ixnozo.blackboard.android.features.message.live.rtc.stats;

/**
 * Call statistics of one user of the live channel, as the RTC engine last reported them.
 */
public abstract class StatsData {
    private int width;
    private int height;
    private int frameRate;
    private String uplinkQuality;
    private String downlinkQuality;

    public void setWidth(int width) {
        this.width = width;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public void setFrameRate(int frameRate) {
        this.frameRate = frameRate;
    }

    public void setUplinkQuality(String uplinkQuality) {
        this.uplinkQuality = uplinkQuality;
    }

    public void setDownlinkQuality(String downlinkQuality) {
        this.downlinkQuality = downlinkQuality;
    }
}
