// Stand-in for Agora RTC SDK 3.x (io.agora.rtc:full-sdk), whose native engine does not load on the JVM: RtcEngine. No media flows and no channel is
// ever joined for real: calls are accepted (0) and the settings kept, and the handler hears nothing.
package io.agora.rtc;

import android.content.Context;
import android.view.SurfaceView;

import io.agora.rtc.video.BeautyOptions;
import io.agora.rtc.video.VideoCanvas;
import io.agora.rtc.video.VideoEncoderConfiguration;

public class RtcEngine {
    private final IRtcEngineEventHandler handler;
    private VideoEncoderConfiguration videoEncoderConfiguration;
    private VideoCanvas localCanvas;
    private int clientRole = Constants.CLIENT_ROLE_AUDIENCE;
    private boolean localAudioMuted;
    private boolean localVideoMuted;
    private String channel;

    private RtcEngine(IRtcEngineEventHandler handler) {
        this.handler = handler;
    }

    /**
     * This create never throws and ignores the context and the App ID. Agora's create throws an
     * Exception when the engine cannot be initialised.
     */
    public static RtcEngine create(Context context, String appId, IRtcEngineEventHandler handler) {
        return new RtcEngine(handler);
    }

    public static SurfaceView CreateRendererView(Context context) {
        return new SurfaceView(context);
    }

    public int setVideoEncoderConfiguration(VideoEncoderConfiguration config) {
        this.videoEncoderConfiguration = config;
        return 0;
    }

    public int enableWebSdkInteroperability(boolean enabled) {
        return 0;
    }

    public int joinChannel(String token, String channelName, String optionalInfo, int optionalUid) {
        this.channel = channelName;
        return 0;
    }

    public int leaveChannel() {
        this.channel = null;
        return 0;
    }

    public int setupLocalVideo(VideoCanvas local) {
        this.localCanvas = local;
        return 0;
    }

    public int setupRemoteVideo(VideoCanvas remote) {
        return 0;
    }

    public int setBeautyEffectOptions(boolean enabled, BeautyOptions options) {
        return 0;
    }

    public int setClientRole(int role) {
        this.clientRole = role;
        return 0;
    }

    public int muteLocalAudioStream(boolean muted) {
        this.localAudioMuted = muted;
        return 0;
    }

    public int muteLocalVideoStream(boolean muted) {
        this.localVideoMuted = muted;
        return 0;
    }

    public int enableLocalVideo(boolean enabled) {
        return 0;
    }

    public int enableLocalAudio(boolean enabled) {
        return 0;
    }

    public int switchCamera() {
        return 0;
    }
}
