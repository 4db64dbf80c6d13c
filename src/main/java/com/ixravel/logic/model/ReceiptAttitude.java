/*
 * Attitude values matched by constant name; from returns null rather than a default constant for
 * input that matches none, so callers must check for null.
 */
package com.ixravel.logic.model;

import com.ixravel.commons.StringUtils;

import java.io.Serializable;

public enum ReceiptAttitude implements Serializable {
    APPROVED,
    OKAY,
    DOUBTED;

    public static ReceiptAttitude from(String val) {
        for (ReceiptAttitude elem : values()) {
            if (StringUtils.equalsIgnoreCaseNullSafe(elem.name(), val)) {
                return elem;
            }
        }

        return null;
    }
}
