package com.ixravel.logic.http.request.user;

import com.ixravel.logic.http.request.AbstractRequest;

/**
 * Asks whether a newer app version exists for this device: the running version and the device's
 * platform, id, OS version, brand and model.
 */
public class UpgradeAppVersionRequest extends AbstractRequest {

    private String version;
    private String os;
    private String deviceId;
    private String osVersion;
    private String brand;
    private String phoneModel;

    public void setVersion(String version) {
        this.version = version;
    }

    public void setOs(String os) {
        this.os = os;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setOsVersion(String osVersion) {
        this.osVersion = osVersion;
    }

    public void setBrand(String brand) {
        this.brand = brand;
    }

    public void setPhoneModel(String phoneModel) {
        this.phoneModel = phoneModel;
    }
}
