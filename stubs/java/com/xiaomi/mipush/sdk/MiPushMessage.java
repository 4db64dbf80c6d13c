// Stand-in for Xiaomi MiPush: MiPushMessage.
package com.xiaomi.mipush.sdk;

/**
 * There are no setters here, so both getters give null.
 */
public class MiPushMessage {
    private String topic;
    private String alias;

    public String getTopic() {
        return topic;
    }

    public String getAlias() {
        return alias;
    }
}
