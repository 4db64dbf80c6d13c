/*
 * Message packet from a sender to a receiver, within a realm and under a topic. It carries a
 * payload map and a creation time, and its mode is one of the Mode constants.
 */
package welvevio.notifier.protocol.packet;

import java.util.Map;

import welvevio.notifier.protocol.annotation.PacketDefinition;

@PacketDefinition(name = "notification", value = 8)
public class Notification extends PacketBase {

    /**
     * Unlike Event, not stamped at construction; it stays 0 until set.
     */
    private long createTime;
    /**
     * An unset mode is 0, which equals Mode.PEER, and setMode accepts any int without checking it
     * against Mode.
     */
    private int mode;
    private Map<String, Object> payload;
    private String realm;
    private String receiver;
    private String sender;
    private String topic;

    public long getCreateTime() {
        return createTime;
    }

    public int getMode() {
        return this.mode;
    }

    public Map<String, Object> getPayload() {
        return payload;
    }

    public String getRealm() {
        return this.realm;
    }

    public String getReceiver() {
        return this.receiver;
    }

    public String getSender() {
        return this.sender;
    }

    public String getTopic() {
        return this.topic;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public void setPayload(Map<String, Object> payload) {
        this.payload = payload;
    }

    public void setRealm(String realm) {
        this.realm = realm;
    }

    public void setReceiver(String receiver) {
        this.receiver = receiver;
    }

    public void setSender(String sender) {
        this.sender = sender;
    }

    public void setTopic(String topic) {
        this.topic = topic;
    }

    /**
     * Integer values for the mode field, 0 to 2, kept as plain ints rather than an enum.
     */
    public interface Mode {

        public static final int BROADCAST = 0x02; // 广播
        public static final int MULTICAST = 0x01;// 多点
        public static final int PEER      = 0x00; // 点对点

    }

}
