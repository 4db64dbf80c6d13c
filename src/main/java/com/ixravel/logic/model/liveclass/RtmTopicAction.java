/*
 * Action type for opening and closing a topic; it adds only these two type strings.
 */
package com.ixravel.logic.model.liveclass;

public class RtmTopicAction extends RtmBaseAction {

    // 主题
    public static final String TYPE_CLOSE_TOPIC = "closeTopic";
    public static final String TYPE_OPEN_TOPIC = "openTopic";

}
