/*
 * Action type for raising and lowering a hand; it adds only these two type strings.
 */
package com.ixravel.logic.model.liveclass;

public class RtmHandupAction extends RtmBaseAction {

    public static final String TYPE_HAND_UP = "handup"; // 举手
    public static final String TYPE_HAND_OFF = "handoff"; //取消举手

}
