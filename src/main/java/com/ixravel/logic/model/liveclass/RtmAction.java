/*
 * Marker type with no members that bounds the action type parameter of RtmMessage.
 */
package com.ixravel.logic.model.liveclass;

public interface RtmAction {

    // RTM消息的动作

}
