/*
 * Packet named "directive" with code 32. It carries a realm id and a free-form payload map,
 * stamped with a creation time.
 */
package welvevio.notifier.protocol.packet;

import java.util.Map;

import welvevio.notifier.protocol.annotation.PacketDefinition;

@PacketDefinition(name = "directive", value = 32)
public class Event extends PacketBase {

    /**
     * Set to the construction time in epoch milliseconds. Any later setCreateTime call overrides
     * it.
     */
    private long createTime = System.currentTimeMillis();
    private Map<String, Object> payload;

    private String realmId;

    public long getCreateTime() {
        return createTime;
    }

    public Map<String, Object> getPayload() {
        return payload;
    }

    public String getRealmId() {
        return realmId;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public void setPayload(Map<String, Object> payload) {
        this.payload = payload;
    }

    public void setRealmId(String realmId) {
        this.realmId = realmId;
    }

}
