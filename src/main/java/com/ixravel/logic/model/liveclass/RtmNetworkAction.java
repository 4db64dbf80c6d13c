/*
 * Action type for network-status messages; it adds only its type string.
 */
package com.ixravel.logic.model.liveclass;

public class RtmNetworkAction extends RtmBaseAction {

    public static final String TYPE_NETWORK = "network"; // 网络状态


}
