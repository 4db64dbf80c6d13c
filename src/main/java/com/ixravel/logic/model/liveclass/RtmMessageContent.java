package com.ixravel.logic.model.liveclass;

/**
 * Marker type for the content carried by an RTM message.
 */
public interface RtmMessageContent {

    // RTM 消息的内容

}
