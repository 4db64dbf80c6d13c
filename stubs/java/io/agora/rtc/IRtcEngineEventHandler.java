// Stand-in for Agora RTC SDK 3.x (io.agora.rtc:full-sdk), whose native engine does not load on the JVM: IRtcEngineEventHandler and the statistics it reports.
package io.agora.rtc;

public abstract class IRtcEngineEventHandler {
    public static class RtcStats {
        public int lastmileDelay;
        public int txVideoKBitRate;
        public int rxVideoKBitRate;
        public int txAudioKBitRate;
        public int rxAudioKBitRate;
        public double cpuTotalUsage;
        public double cpuAppUsage;
        public int txPacketLossRate;
        public int rxPacketLossRate;
    }

    public static class LocalVideoStats {
        public int sentFrameRate;
    }

    public static class RemoteVideoStats {
        public int uid;
        public int width;
        public int height;
        public int rendererOutputFrameRate;
        public int delay;
    }

    public static class RemoteAudioStats {
        public int uid;
        public int quality;
        public int networkTransportDelay;
        public int jitterBufferDelay;
        public int audioLossRate;
    }

    /**
     * This class has no fields here. Agora's carries the probe state, the round-trip time and the
     * uplink and downlink reports.
     */
    public static class LastmileProbeResult {
    }

    public void onJoinChannelSuccess(String channel, int uid, int elapsed) {
    }

    public void onLeaveChannel(RtcStats stats) {
    }

    public void onUserJoined(int uid, int elapsed) {
    }

    public void onUserOffline(int uid, int reason) {
    }

    public void onFirstRemoteVideoDecoded(int uid, int width, int height, int elapsed) {
    }

    public void onFirstRemoteVideoFrame(int uid, int width, int height, int elapsed) {
    }

    public void onRemoteVideoStateChanged(int uid, int state, int reason, int elapsed) {
    }

    public void onRtcStats(RtcStats stats) {
    }

    public void onLocalVideoStats(LocalVideoStats stats) {
    }

    public void onRemoteVideoStats(RemoteVideoStats stats) {
    }

    public void onRemoteAudioStats(RemoteAudioStats stats) {
    }

    public void onNetworkQuality(int uid, int txQuality, int rxQuality) {
    }

    public void onLastmileQuality(int quality) {
    }

    public void onLastmileProbeResult(LastmileProbeResult result) {
    }
}
