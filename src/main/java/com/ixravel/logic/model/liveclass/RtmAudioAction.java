/*
 * Action type for muting and unmuting a live microphone; it adds only these two type strings.
 */
package com.ixravel.logic.model.liveclass;

public class RtmAudioAction extends RtmBaseAction {

    public static final String TYPE_MUTE = "mute"; // 关闭直播中的麦克风
    public static final String TYPE_CANCEL_MUTE = "cancelMute"; // 打开直播中的麦克风

}
