/*
 * Transport choice parsed leniently: the name is trimmed and matched ignoring case, so "socketio"
 * gives SOCKETIO, while null, blank or unknown names all give TCP.
 */
package welvevio.notifier.protocol.model;

public enum Protocol {

    TCP, SOCKETIO;

    public static Protocol create(String name) {
        if (name == null || name.trim().equals("")) {
            return TCP;
        }

        for (Protocol protocol : Protocol.values()) {
            if (protocol.name().equalsIgnoreCase(name.trim())) {
                return protocol;
            }
        }

        return TCP;
    }

}
