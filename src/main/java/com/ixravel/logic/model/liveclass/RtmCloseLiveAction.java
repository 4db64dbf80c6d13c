/*
 * Action type for closing a live room; it adds only its type string.
 */
package com.ixravel.logic.model.liveclass;

public class RtmCloseLiveAction extends RtmBaseAction {

    public static final String TYPE_CLOSE_ROOM = "closeRoom";

}
