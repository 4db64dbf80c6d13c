/*
 * Adds the local side's figures to the common per-user statistics: last-mile delay, send and
 * receive bitrates for video and audio in kbit/s, packet loss rates in each direction, and the CPU
 * use of the app and of the whole device. StatsManager creates it for a uid added as local, and
 * the class offers only setters.
 */
package org.ixnozo.blackboard.android.features.message.live.rtc.stats;

/**
 * The local user's statistics: what is sent and received, and the device's load.
 */
public class LocalStatsData extends StatsData {
    /**
     * Delay over the last mile, as the engine reports it for this device.
     */
    private int lastMileDelay;
    private int txVideoKBitRate;
    private int rxVideoKBitRate;
    private int txAudioKBitRate;
    private int rxAudioKBitRate;
    private double cpuAppUsage;
    private double cpuTotalUsage;
    private int txPacketLossRate;
    private int rxPacketLossRate;

    public void setLastMileDelay(int lastMileDelay) {
        this.lastMileDelay = lastMileDelay;
    }

    public void setTxVideoKBitRate(int txVideoKBitRate) {
        this.txVideoKBitRate = txVideoKBitRate;
    }

    public void setRxVideoKBitRate(int rxVideoKBitRate) {
        this.rxVideoKBitRate = rxVideoKBitRate;
    }

    public void setTxAudioKBitRate(int txAudioKBitRate) {
        this.txAudioKBitRate = txAudioKBitRate;
    }

    public void setRxAudioKBitRate(int rxAudioKBitRate) {
        this.rxAudioKBitRate = rxAudioKBitRate;
    }

    public void setCpuAppUsage(double cpuAppUsage) {
        this.cpuAppUsage = cpuAppUsage;
    }

    public void setCpuTotalUsage(double cpuTotalUsage) {
        this.cpuTotalUsage = cpuTotalUsage;
    }

    public void setTxPacketLossRate(int txPacketLossRate) {
        this.txPacketLossRate = txPacketLossRate;
    }

    public void setRxPacketLossRate(int rxPacketLossRate) {
        this.rxPacketLossRate = rxPacketLossRate;
    }
}
