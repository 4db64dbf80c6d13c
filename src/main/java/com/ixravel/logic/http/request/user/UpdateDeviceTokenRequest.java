/*
 * Takes a snapshot of the current device's type name, push token, push vendor, push category and
 * device UUID from AppConfig when the object is constructed. A request built before the push token
 * changes therefore still carries the old token.
 */
package com.ixravel.logic.http.request.user;

import com.ixravel.commons.AppConfig;
import com.ixravel.logic.http.request.AbstractRequest;

public class UpdateDeviceTokenRequest extends AbstractRequest {

    private String type = AppConfig.instance.device().getType().name();

    private String token = AppConfig.instance.device().getPushToken();

    private String vendor = AppConfig.instance.device().getPushInfo().getVendor();

    private String category = AppConfig.instance.device().getPushInfo().getCategory();

    private String deviceUuid = AppConfig.instance.device().getDeviceUuid();

    public String getType() {
        return type;
    }
}
