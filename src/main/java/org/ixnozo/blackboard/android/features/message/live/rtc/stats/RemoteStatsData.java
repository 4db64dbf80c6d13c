/*
 * Adds to the common per-user statistics what this client measures for one remote user's stream:
 * video, network and jitter delays, the audio loss rate, and the audio quality as text.
 * StatsManager creates it for any uid that is not added as local.
 */
package org.ixnozo.blackboard.android.features.message.live.rtc.stats;

/**
 * A remote user's statistics: delays and losses of what this client receives from them.
 */
public class RemoteStatsData extends StatsData {
    private int videoDelay;
    private int networkDelay;
    private int jitterDelay;
    private int audioLossRate;
    private String audioQuality;

    public void setVideoDelay(int videoDelay) {
        this.videoDelay = videoDelay;
    }

    public void setNetworkDelay(int networkDelay) {
        this.networkDelay = networkDelay;
    }

    public void setJitterDelay(int jitterDelay) {
        this.jitterDelay = jitterDelay;
    }

    public void setAudioLossRate(int audioLossRate) {
        this.audioLossRate = audioLossRate;
    }

    public void setAudioQuality(String audioQuality) {
        this.audioQuality = audioQuality;
    }
}
