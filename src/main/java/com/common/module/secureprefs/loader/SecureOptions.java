package com.common.module.secureprefs.loader;

/**
 * How SecureLoader waits for its activity. Only the default exists: until the activity's window is
 * attached.
 */
public class SecureOptions {

    public SecureOptions withDefaults() {
        return this;
    }

    public SecureOptions build() {
        return this;
    }
}
