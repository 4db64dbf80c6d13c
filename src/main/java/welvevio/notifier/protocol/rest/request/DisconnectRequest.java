/*
 * Request body that names a session by its token, together with a device; both fields start null
 * until set.
 */
package welvevio.notifier.protocol.rest.request;

import welvevio.notifier.protocol.model.Device;

public class DisconnectRequest  {

    private String token;
    private Device device;

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public Device getDevice() {
        return device;
    }

    public void setDevice(Device device) {
        this.device = device;
    }

}
