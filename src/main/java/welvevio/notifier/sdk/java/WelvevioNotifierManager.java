/*
 * Declares the notifier's control calls. Each publishing call has a form that takes a sender id
 * (from) and a form without it. peer also takes either one user id or an Iterable of targets.
 * binding, disconnect, subscribe, unsubscribe and both remove calls answer with a boolean, while
 * register and createTopic return a String.
 */
package welvevio.notifier.sdk.java;

import java.util.Set;

import welvevio.notifier.protocol.model.Device;
import welvevio.notifier.protocol.model.Protocol;
import welvevio.notifier.protocol.packet.payload.Payload;
import welvevio.notifier.protocol.rest.request.TopicAddRequest;

/**
 * The notifier's control API: users, devices, topics and publishing to everyone (broadcast), a
 * group (multicast) or given users (peer).
 */
public interface WelvevioNotifierManager {

    HostAndPort authenticate(Protocol protocol);

    boolean binding(String userId, Device device);

    void broadcast(String from, Payload payload);

    void broadcast(Payload payload);

    /**
     * Takes the same Protocol as authenticate, plus a user and a device, and answers with a
     * Connectivity rather than a HostAndPort.
     */
    Connectivity connect(Protocol protocol, String userId, Device device);

    String createTopic(TopicAddRequest topicAddRequest);

    boolean disconnect(String token, Device device);

    UserSetting getUserSetting(String userId);

    void multicast(String from, String group, Payload payload);

    void multicast(String group, Payload payload);

    void peer(Iterable<String> targets, Payload payload);

    void peer(String from, Iterable<String> targets, Payload payload);

    void peer(String from, String userId, Payload payload);

    void peer(String userId, Payload payload);

    String register(String userId);

    boolean removeTopic(String topicId);

    boolean removeUser(String userId);

    UserSetting setting(String userId, UserSetting userSetting);

    boolean subscribe(String topicId, Set<String> subscribers);

    boolean unsubscribe(String topicId, Set<String> subscribers);
}
