/*
 * Serializable pair of a device kind and its token, built with create or filled by setters. The
 * nested Type parser maps free text onto IOS, ANDROID or DESKTOP.
 */
package welvevio.notifier.protocol.model;

import java.io.Serializable;

public class Device implements Serializable {

    private String token;
    private Type   type;

    public static Device create(Type type, String token) {
        Device device = new Device();
        device.type = type;
        device.token = token;

        return device;
    }

    public String getToken() {
        return token;
    }

    public Type getType() {
        return type;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setType(Type type) {
        this.type = type;
    }

    public enum Type {

        IOS, ANDROID, DESKTOP;

        /**
         * Trims the input and ignores case, so " ios " yields IOS. Null, or any name that matches
         * no constant, falls back to DESKTOP and never throws.
         */
        public static Type create(String name) {
            if (name != null) {
                for (Type type : Type.values()) {
                    if (type.name().equalsIgnoreCase(name.trim())) {
                        return type;
                    }
                }

                return DESKTOP;
            }

            return DESKTOP;
        }

    }

}
