/*
 * Request body that names a user by username rather than by id, together with a device; both
 * fields start null until set.
 */
package welvevio.notifier.protocol.rest.request;

import welvevio.notifier.protocol.model.Device;

public class ConnectRequest  {

    private String username;
    private Device device;

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public Device getDevice() {
        return device;
    }

    public void setDevice(Device device) {
        this.device = device;
    }

}
