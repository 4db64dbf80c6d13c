package com.ixravel.logic.model;

import java.io.Serializable;

/**
 * A scanned login QR code: its code and the platform to log in to.
 */
public class QrCodeLoginInfo implements Serializable {

    /** The platform a QR code logs in to; platform=xiaoketang in the code's address. */
    public enum Platform {
        XIAOKETANG, UNKNOWN;

        /** Case-insensitive; anything else gives UNKNOWN. */
        public static Platform from(String value) {
            for (Platform platform : values()) {
                if (platform.name().equalsIgnoreCase(value)) {
                    return platform;
                }
            }
            return UNKNOWN;
        }
    }

    private String code;
    private Platform platform;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public Platform getPlatform() {
        return platform;
    }

    public void setPlatform(Platform platform) {
        this.platform = platform;
    }
}
