package com.ixravel.logic.http.request.user;

import com.ixravel.logic.entity.Device;
import com.ixravel.logic.http.request.AbstractRequest;

/**
 * Tells the server that this device logs out of the user's session, so it stops pushing to it.
 */
public class DisconnectRequest extends AbstractRequest {

    private String token;
    private String deviceUuid;
    private String deviceType;

    public DisconnectRequest(String token, Device device) {
        this.token = token;
        this.deviceUuid = device.getDeviceUuid();
        this.deviceType = device.getType().name();
    }
}
