/*
 * Request body that pairs a user id with a device; both are filled through setters and stay null
 * until set.
 */
package welvevio.notifier.protocol.rest.request;

import welvevio.notifier.protocol.model.Device;

public class BindingRequest  {

    private String userId;
    private Device device;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public Device getDevice() {
        return device;
    }

    public void setDevice(Device device) {
        this.device = device;
    }

}
